/*
 * Maps each upgrade-related client call to a server method name and a result type, and delegates
 * all the work to NetPadCloudService.doInvoke. Every call passes 0 for both timeouts and uses the
 * short overloads, so each reply is unwrapped from XML and decrypted. Methods that take a String
 * send it without the encryption step. Methods that take a parameter object have it encrypted by
 * getRequestParameterString first.
 */
package com.draronex.dcloud;

import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.AuLanguage;
import com.draronex.dcloud.models.DiagnosticDecouplingParameter;
import com.draronex.dcloud.models.DiagnosticDecouplingResult;
import com.draronex.dcloud.models.GetLanguageInfoParameter;
import com.draronex.dcloud.models.GetLatestProductPdfParameter;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudUpgradeWebServiceParameter;
import com.draronex.dcloud.models.PartialUpdateResult;
import com.draronex.dcloud.models.ProductManualResult;
import com.draronex.dcloud.models.ShortcutListModel;
import com.draronex.dcloud.models.UpdateSoftWithSecurity;

import java.util.List;

public class NetPadCloudUpgradeService extends NetPadCloudService
{
	public NetPadCloudUpgradeService(String cloudServiceUri)
	{
		super(cloudServiceUri);
	}

	/**
	 * 升级检测
	 *
	 * @param parameter 移动端信息
	 * @return 组件升级信息
	 */
	public OperatingResult<List<UpdateSoftWithSecurity>> getUpdateListEx(String parameter)
	{
		// The caller's string is posted unchanged; only the object-taking methods encrypt their
		// parameter before sending.
		return doInvoke("GetUpdateListEx", parameter
												, new TypeReference<OperatingResult<List<UpdateSoftWithSecurity>>>()
										{}, 0, 0);
	}

	/**
	 * 单文件级别的升级检测
	 *
	 * @param parameter 参数
	 * @return 组件升级信息
	 */
	public OperatingResult<List<PartialUpdateResult>> getPartialPackage(String parameter)
	{
		// The server method is GetPartialPackage; the reply is one PartialUpdateResult per entry.
		return doInvoke("GetPartialPackage", parameter
												, new TypeReference<OperatingResult<List<PartialUpdateResult>>>()
											{}, 0, 0);
	}

	/**
	 * 记录单文件升级记录
	 *
	 * @param parameter 升级记录
	 * @return 保存结果
	 */
	public OperatingResult<Boolean> savePackageUpgradeRecord(String parameter)
	{
		return doInvoke("SavePackageUpgradeRecord", parameter
													, new TypeReference<OperatingResult<Boolean>>() {}, 0, 0);
	}

	public OperatingResult<List<AuLanguage>> getLanguageInfo(GetLanguageInfoParameter parameter)
	{
		// The parameter object is encrypted and encoded before sending; an empty encoded string
		// returns null without a request.
		return doInvoke("GetLanguageInfo", parameter
														  , new TypeReference<OperatingResult<List<AuLanguage>>>()
													  {}, 0, 0);
	}

	/**
	 * 查询快捷方式对应的应用包名，名称，类名
	 *
	 * @param parameter 系统及车型信息
	 * @return 快捷方式包信息
	 */
	@Deprecated
	public OperatingResult<List<ShortcutListModel>> GetShortcutList(PadCloudUpgradeWebServiceParameter parameter)
	{
		// Still callable despite the deprecation, and it goes through the same encrypted path.
		return doInvoke("GetShortcutList", parameter
															  , new TypeReference<OperatingResult<List<ShortcutListModel>>>()
													  {}, 0, 0);
	}

	public OperatingResult<ProductManualResult> getLatestProductPdf(GetLatestProductPdfParameter parameter)
	{
		// The Java name differs from the server method: this posts to GetHelpManual.
		return doInvoke("GetHelpManual", parameter
													 , new TypeReference<OperatingResult<ProductManualResult>>() {}
			, 0, 0);
	}

	/**
	 * 获取产品解耦配置信息
	 */
	public OperatingResult<List<DiagnosticDecouplingResult>> getDiagnosticDecouplingConfig(DiagnosticDecouplingParameter parameter)
	{
		// The Java name differs from the server method: this posts to GetProductFunction.
		return doInvoke("GetProductFunction", parameter
												 , new TypeReference<OperatingResult<List<DiagnosticDecouplingResult>>>()
		{}, 0, 0);
	}

	@Override
	protected String getTestServiceUri() {
		// the test switch keeps the configured service: no fixed address is called
		return getCloudServiceUri();
	}
}
