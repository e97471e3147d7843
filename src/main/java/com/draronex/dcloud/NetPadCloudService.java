/*
 * Posts a parameter string to a named method of the cloud service and turns the reply into an
 * OperatingResult. The BaseParameter overloads first encode the parameter with
 * getRequestParameterString, which DES-encrypts it and then applies ChangeSpecialCharacters. They
 * then hand the string to the String overload. That overload sends it as a form field through
 * OkHttpUtil. If isXmlResult is set, the payload is taken from the first string element of the
 * reply; if isEncrypt is set, it is DES-decrypted. Finally it is parsed as JSON with fastjson. The
 * shorter overloads set both flags to true.
 */
package com.draronex.dcloud;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.BaseParameter;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudWebServiceParameter;
import com.draronex.diagnostic.fwcom.net.OkHttpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class NetPadCloudService extends CloudService{
	private static final String TAG="httpService";

	protected NetPadCloudService(String cloudServiceUri)
	{
		super(cloudServiceUri);
	}

	/**
	 * 调用，结果为xml包装的加密json字符串
	 */
	protected <TResult> OperatingResult<TResult> doInvoke(String serviceMethod, BaseParameter parameter,
	                                                      TypeReference<OperatingResult<TResult>> typeReference,
	                                                      int connectTimeout, int readTimeout)
	{
		// Keeps isEncrypt at true, so the reply is decrypted after the XML is unwrapped.
		return doInvoke(serviceMethod, parameter, typeReference, connectTimeout, readTimeout,true);
	}

	/**
	 * 调用，结果为xml包装的加密json字符串
	 */
	protected <TResult> OperatingResult<TResult> doInvoke(String serviceMethod, String parameter,
	                                                      TypeReference<OperatingResult<TResult>> typeReference,
	                                                      int connectTimeout, int readTimeout)
	{
		return doInvoke(serviceMethod, parameter, typeReference, connectTimeout, readTimeout,true,true);
	}
	/**
	 * 调用，结果可能为xml包装的json字符串
	 */
	protected <TResult> OperatingResult<TResult> doInvoke(String serviceMethod, BaseParameter parameter,
	                                                      TypeReference<OperatingResult<TResult>> typeReference,
	                                                      int connectTimeout, int readTimeout,boolean isXmlResult)
	{
		return doInvoke(serviceMethod, parameter, typeReference, connectTimeout, readTimeout,isXmlResult,true);
	}
	/**
	 * 调用，结果可能为xml包装的json字符串
	 * @param isEncrypt 是否请求服务加密
	 */
	protected <TResult> OperatingResult<TResult> doInvoke(String serviceMethod, BaseParameter parameter,
	                                                      TypeReference<OperatingResult<TResult>> typeReference,
	                                                      int connectTimeout, int readTimeout,boolean isXmlResult,boolean isEncrypt)
	{
		// An empty encoded string ends the call with null before any request is made.
		String requestParameterString = getRequestParameterString(parameter);

		if(TextUtils.isEmpty(requestParameterString)){
			return null;
		}

		return doInvoke(serviceMethod, requestParameterString, typeReference, connectTimeout, readTimeout,isXmlResult,isEncrypt);
	}

	/**
	 * 调用，结果可能为xml包装的json字符串
	 * @param isEncrypt 是否请求服务加密
	 */
	protected <TResult> OperatingResult<TResult> doInvoke(String serviceMethod, String parameter,
											  TypeReference<OperatingResult<TResult>> typeReference,
									  int connectTimeout, int readTimeout,boolean isXmlResult,boolean isEncrypt)
	{
		if (TextUtils.isEmpty(parameter))
		{
			return null;
		}
		// The encoded parameter travels as a single form field named parameters, and
		// fetchServiceUri turns the method name into the address.
		Map<String,String> param = new HashMap<>();
		param.put("parameters", parameter);
		try
		{
			Response response = OkHttpUtil.getInstance().post(fetchServiceUri(serviceMethod), param);
			String result = null;

			if (response != null)
			{
				// The body is read only when a response object came back; otherwise result stays
				// null and falls into the empty check below.
				result = response.body().string();
				Log.i("OkHttpUtil", serviceMethod + " request result->" + response.isSuccessful() + "");
			}
			else
			{
				Log.e("OkHttpUtil", serviceMethod + " request result->false");
			}

			// An empty or missing body yields a result carrying code 20001, while the later empty
			// checks return null instead.
			if (TextUtils.isEmpty(result))
			{
				return new OperatingResult<TResult>(20001);
			}

			if(isXmlResult)
			{
				result = getResponseStringFromXML(result);
			}

			// Empty here means the XML had no string element or could not be parsed.
			if(TextUtils.isEmpty(result))
			{
				return null;
			}

			return parseResponseResult(result, typeReference,isEncrypt);
		}
		catch (Exception e)
		{
			// Any exception from the request, the XML step or JSON parsing is logged and the call
			// returns null.
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			param.clear();
		}

		return null;
	}

	protected String getResponseStringFromXML(String xmlStr)
	{
		ByteArrayInputStream tInputStringStream = null;
		try
		{
			if(TextUtils.isEmpty(xmlStr))
			{
				return null;
			}

			DocumentBuilderFactory tDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			try
			{
				// Refusing DOCTYPE declarations keeps the parser from reading DTDs or external
				// entities; a parser without this feature throws, and parsing goes on without it.
				tDocumentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException ignored)
			{
				// 部分解析器不支持该特性
			}
			DocumentBuilder tDocumentBuilder = tDocumentBuilderFactory.newDocumentBuilder();
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));

			final Document doc = tDocumentBuilder.parse(tInputStringStream);
			// Only the first element named string is used, and its first child's text is the
			// payload.
			final NodeList nodes = doc.getElementsByTagName("string");
			// The stream is closed again in finally; a second close on a ByteArrayInputStream has
			// no effect.
			tInputStringStream.close();

			if (nodes == null || nodes.getLength() == 0)
			{
				return null;
			}

			final Node first = nodes.item(0);
			// If the string element has no child, getFirstChild is null; the NullPointerException
			// is not caught here and reaches doInvoke's catch.
			return first.getFirstChild().getTextContent();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// 需要关闭IO流
			if (tInputStringStream != null)
			{
				try
				{
					tInputStringStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String getRequestParameterString(Object parameter)
	{
		// The toString() form of the parameter is encrypted with RemoteServiceProxy.desEncrypt,
		// and the ciphertext is passed through ChangeSpecialCharacters.
		return PadCloudWebServiceParameter.ChangeSpecialCharacters(RemoteServiceProxy.desEncrypt((parameter.toString())));
	}

	protected <T> OperatingResult<T> parseResponseResult(String tResultJsonString,
																  TypeReference<OperatingResult<T>> typeReference) {
		// Assumes an encrypted reply.
		return parseResponseResult(tResultJsonString,typeReference,true);
	}

	protected <T> OperatingResult<T> parseResponseResult(String tResultJsonString,
	                                                     TypeReference<OperatingResult<T>> typeReference, boolean isEncrypt) {
		if (TextUtils.isEmpty(tResultJsonString)) {

			return null;
		}

		if(isEncrypt) {
			// A decryption that yields an empty string makes the next check return null.
			tResultJsonString= RemoteServiceProxy.desDecrypt(tResultJsonString);
		}

		if (TextUtils.isEmpty(tResultJsonString)) {
			return null;
		}

		// The TypeReference keeps the generic result type, so the data field is built as the
		// caller's TResult rather than as a raw JSON object.
		return JSON.parseObject(tResultJsonString, typeReference);
	}
}
