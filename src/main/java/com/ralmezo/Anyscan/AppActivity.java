/*
 * Hosts the Cocos2d-x activity and connects its native code to Android services: Bluetooth link
 * events, location, storage paths and free space, screen orientation and camera capture. Static
 * methods reach the running instance through Cocos2dxHelper.getActivity(), and results pushed into
 * native code go through Cocos2dxHelper.runOnGLThread. onCreate registers the Bluetooth receiver
 * and the rotation observer, and onDestroy removes both. A photo request runs startCamera, an
 * optional camera permission round trip, TakePhoto and then createImageFile, which records
 * mCurrentPhotoPath. onActivityResult then shrinks that image on a worker thread and hands the
 * resulting path to nativeNotifySelectedImage.
 */
package com.ralmezo.Anyscan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Activity request codes for startActivityForResult; TAKEPHOTO_REQUEST_CODE is the one matched
	 * in onActivityResult.
	 */
	final public static int IMAGE_REQUEST_CODE = 1;
	final public static int TAKEPHOTO_REQUEST_CODE = 2;
	final public static int BAR_CODE_SCAN_CODE = 3;
	
	/**
	 * Ensures the receiver is registered at most once, and unregistered only while it is
	 * registered.
	 */
	private boolean isRegisterStateChanged = false;
	
	/**
	 * Absolute path of the file the camera writes to. createImageFile sets it before the capture
	 * starts, and the worker thread in onActivityResult reads it.
	 */
	private String mCurrentPhotoPath;

	private RotationObserver mRotationObserver;

	/**
	 * Forwards ACL connect and disconnect broadcasts to native code with the device hardware
	 * address, true for connect and false for disconnect. The call is posted from the broadcast
	 * thread to the GL thread.
	 */
	private BroadcastReceiver stateChangedReceiver = new BroadcastReceiver() {
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if (intent != null) {  
                String action = intent.getAction();                 
                if(action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    final BluetoothDevice device = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                    Cocos2dxHelper.runOnGLThread(new Runnable()
                    {
                        public void run()
                        {
                            nativeGetBluetoothState(true, device.getAddress());
                        }
                    });
                }
                if(action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                	final BluetoothDevice device = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                	Cocos2dxHelper.runOnGLThread(new Runnable()
                    {
                        public void run()
                        {
                            nativeGetBluetoothState(false, device.getAddress());
                        }
                    });
                }
            }  
        }     
    };
    
	static 
    {
    	// Runs when the class is first initialized, before onCreate, so the native methods below
    	// are bound before any callback uses them.
    	System.loadLibrary("draronex");
    	System.loadLibrary("xtoolcpp");
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        
        try {			
			// Opening with MODE_PRIVATE creates the file or truncates it to zero bytes, so a file
			// always exists at the path getDynamicLibraryPath returns.
			FileOutputStream fos = openFileOutput("libscan.so", MODE_PRIVATE);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        if(!isRegisterStateChanged)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(stateChangedReceiver, intentFilter);
            
            isRegisterStateChanged = true;
        }
        
        //init blue
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	    // Turns Bluetooth on without a user prompt when an adapter exists but is off; a device
	    // with no adapter gives null and is skipped.
	    if( btAdapter != null && btAdapter.isEnabled() == false )
	    {	    	
	    	btAdapter.enable();
	    }
	    
	    mRotationObserver = new RotationObserver(new Handler(), this);
	    // One manual onChange applies the current auto-rotate setting at start-up, because the
	    // observer only fires on later changes.
	    mRotationObserver.onChange(true);
	    mRotationObserver.startObserver();
	    
	    if (Build.VERSION.SDK_INT >= 23) {    	
	        // Storage permission is requested at run time only on API 23 and up; a refusal ends
	        // the app in onRequestPermissionsResult.
	        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    REQUEST_EXTERNAL_STORAGE);
	        }	    
	    }  
	    
	    if (Build.VERSION.SDK_INT >= 24) {            
	        // Installs a VM policy with no checks enabled, replacing any VM policy set before.
	        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	        StrictMode.setVmPolicy(builder.build());                
	    }

    }

	/**
	 * Permission request codes travel on a separate channel from the activity request codes above,
	 * so equal values do not clash.
	 */
	private final static int REQUEST_EXTERNAL_STORAGE = 1;
    private final static int REQUEST_OPEN_CAMERA = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) 
    {           
        if( requestCode == REQUEST_EXTERNAL_STORAGE)
        {
            // Denying storage permission finishes the activity and then ends the whole process.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                finish();
                System.exit(0);
            }
        }else if(requestCode == REQUEST_OPEN_CAMERA )
        {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // A granted camera permission resumes the capture that startCamera deferred; a
                // denial does nothing.
                TakePhoto();
            }
        }
    }
    

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag is checked first.
		if(isRegisterStateChanged)
        {
			unregisterReceiver(stateChangedReceiver);
            isRegisterStateChanged = false;
        }
		
		mRotationObserver.stopObserver();
		
		super.onDestroy();		
	}
	
	/**
	 * Builds "Longitude: <lon>\nLatitude: <lat>" from the last known GPS fix, falling back to the
	 * network provider. It returns an empty string when neither provider has a fix and never
	 * requests a new one.
	 */
	public String getLongiLatitude()
	{	
		Location currentLocation = null;
        LocationManager mLocationManager = null; 
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
        if (mLocationManager !=null) 
        {
            currentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currentLocation == null)
            {
            	currentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	                    
            }
        }
		
        String latitude=""; 
        if(currentLocation!=null){
        	latitude = "Longitude: "+ currentLocation.getLongitude()+"\nLatitude: "+currentLocation.getLatitude();
        } 
        
        return latitude;
	}
	
	/**
	 * Does nothing when no activity is current.
	 */
	public static void quitApp() {
		if (Cocos2dxHelper.getActivity() != null) {
			Cocos2dxHelper.getActivity().finish();
		}
	}
	
	public static String getDynamicLibraryPath()
	{		
		// Points at the empty file that onCreate creates.
		return Cocos2dxHelper.getActivity().getFilesDir().getAbsolutePath() + "/libscan.so";
	}
	
	public static String getStorageDirectory()
	{
		// The trailing slash lets callers append file names directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	}
	
	/**
	 * Free external storage in bytes is available blocks times block size, so 1,000,000 blocks of
	 * 4096 bytes gives 4,096,000,000. From API 18 the long getters are used, since the int ones
	 * can overflow on large volumes.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableStorageSize()
	{
		File path = Environment.getExternalStorageDirectory();   
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize,availableCount;
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){       
			blockSize = stat.getBlockSizeLong();  
			availableCount = stat.getAvailableBlocksLong();           
		}
		else{   
			blockSize = stat.getBlockSize();    
			availableCount = stat.getAvailableBlocks();
		}
	
		return blockSize*availableCount;
	}	
	
	public static String getLocation()
	{
		// Assumes the current Cocos2d-x activity is an AppActivity.
		return ((AppActivity)Cocos2dxHelper.getActivity()).getLongiLatitude();
	}
	
	public static void OpenCameraAndTakePhoto()
	{
		AppActivity localActivity = (AppActivity) Cocos2dxHelper.getActivity();			
		localActivity.startCamera();
		
	}

	/**
	 * Keeps the activity in landscape according to the system auto-rotate setting. With
	 * auto-rotate off it locks to whichever landscape side the display shows now; with it on, the
	 * sensor picks either landscape side.
	 */
	private class RotationObserver extends ContentObserver {
		ContentResolver mResolver;
		Activity mActivity;
		public RotationObserver(Handler handler, Activity activity) {
			super(handler);
			mResolver = getContentResolver();
			mActivity = activity;
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// A missing setting leaves status at 0 and is treated as auto-rotate off.
			int status = 0;
			try {
				status = Settings.System.getInt(mActivity.getContentResolver(),
												Settings.System.ACCELEROMETER_ROTATION);
			} catch (Settings.SettingNotFoundException e){
				e.printStackTrace();
			}
			if( status == 0 ){
				// Only a display at ROTATION_270 locks to reverse landscape; every other rotation
				// locks to normal landscape.
				if( mActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270 )
					AppActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
					AppActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				AppActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}

		public void startObserver() {
			// With false, only this exact setting URI triggers onChange, not URIs below it.
			mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
											  false, this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}

	}

	/**
	 * On API 23 and up without camera permission, capture waits for onRequestPermissionsResult
	 * with REQUEST_OPEN_CAMERA; otherwise TakePhoto runs at once.
	 */
	private void startCamera() {		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[]{Manifest.permission.CAMERA},
						REQUEST_OPEN_CAMERA);
			} else {
				TakePhoto();
			}
		} else {
			TakePhoto();
		}
	}
	
	private void TakePhoto(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
		// Nothing happens when no app handles the capture intent or no output URI could be made.
		if(null != takePictureIntent.resolveActivity(getPackageManager())){
			Uri photoURI = null;
			try {
				photoURI = createImageFile();
			} catch (IOException e1) {				
				e1.printStackTrace();
			}
			
			if(null != photoURI){
				// "output" is the value of MediaStore.EXTRA_OUTPUT and tells the camera app where
				// to write the full-size image.
				takePictureIntent.putExtra("output", photoURI);
				startActivityForResult(takePictureIntent, TAKEPHOTO_REQUEST_CODE);
			}			
		}	
	}
	
	private Uri createImageFile() throws IOException {		
		// A timestamp to the second names the file. createTempFile adds random digits before the
		// .png suffix, so two photos taken in the same second still get different names.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = timeStamp + "_img";
		
		File storageDir = null;
		Uri imageUri = null;
			
			storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
			
			// Uses the shared Pictures folder when it exists or can be created; otherwise falls
			// back to the app's own pictures folder.
			if (!storageDir.isDirectory()  && !storageDir.mkdir())
			{
				storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);	
			}	
	        
		File image = File.createTempFile(imageFileName,".png", storageDir);
		
		
		mCurrentPhotoPath = image.getAbsolutePath();
		
		
		// Below API 24 a plain file URI is passed. From 24 on, the file is registered with
		// MediaStore and its content URI is passed instead; a null insert result stops TakePhoto
		// from launching the camera.
		if (Build.VERSION.SDK_INT < 24) {
			imageUri = Uri.fromFile(image);
		}else{
			ContentValues contentValues = new ContentValues(1);
		    contentValues.put(MediaStore.Images.Media.DATA, image.getPath());

		    imageUri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		
		return imageUri;
	}
	
	// compress 加载获取的图片并做压缩
	public String[] compressImage(String strImage) {
		// Returns {"1", path} when the image is usable, meaning either the original when neither
		// side exceeds 1024 px or a downscaled PNG written beside it. It returns {"0", original}
		// when decoding or writing fails.
		File originFile = new File(strImage);
		if (null == originFile) {
			System.out.println("compressImage==========originFile is null : "+strImage);
			return new String[]{"0", strImage};
		}
		Bitmap bitmap = BitmapFactory.decodeFile(originFile.getAbsolutePath());
		if (null == bitmap) {
			System.out.println("compressImage==========bitmap is null");
			return new String[]{"0", strImage};
		}
		int iWidth = bitmap.getWidth();
		int iHeight = bitmap.getHeight();
		if (iWidth <= 1024 && iHeight <= 1024) {
			System.out.println("compressImage==========originFile is not compress : "+strImage);
			return new String[]{"1", strImage};//不需要压缩
		}
		// The integer factor is the larger side ratio, raised to at least 2. For 4000x3000 it is
		// max(3,2)=3, giving 1333x1000; for 1500x800 it is max(1,0)=1, raised to 2, giving
		// 750x400. A 3071 px side gets factor 2 and stays at 1535 px.
		int radioW = iWidth / 1024;
		int radioH = iHeight / 1024;
		int radio = Math.max(radioW, radioH);
		radio = Math.max(2, radio);
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth() / radio, bitmap.getHeight() / radio, Bitmap.Config.ARGB_8888);
		if (null == result) {
			System.out.println("compressImage==========result is null");
			return new String[]{"0", strImage};
		}
		Canvas canvas = new Canvas(result);
		if (null == canvas) {
			System.out.println("compressImage==========canvas is null");
			return new String[]{"0", strImage};
		}
		RectF rectF = new RectF(0, 0, bitmap.getWidth() / radio, bitmap.getHeight() / radio);
		// A null source rectangle draws the whole bitmap, scaled into the smaller target.
		canvas.drawBitmap(bitmap, null, rectF, null);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument.
		result.compress(Bitmap.CompressFormat.PNG, 100, bos);
		// The output name appends ".png" to the input path, so a photo from createImageFile
		// becomes "…png.png". Any existing file at that path is overwritten.
		String strCompressImage = strImage+".png";
		try {
			FileOutputStream fos = new FileOutputStream(new File(strCompressImage));
			fos.write(bos.toByteArray());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return new String[]{"0", strImage};
		} catch (IOException e) {
			e.printStackTrace();
			return new String[]{"0", strImage};
		}
		return new String[]{"1", strCompressImage};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
						
		if (requestCode == TAKEPHOTO_REQUEST_CODE) {//拍摄的照片
			if (resultCode == Activity.RESULT_OK) {
				// Compression runs off the main thread and retries every 500 ms for about 3
				// seconds, roughly seven attempts, so a file that does not decode yet gets further
				// tries.
				new Thread(){
					@Override
					public void run() {
						boolean bOk = false;
						long iElapse = 0;
						long iCurTime = System.currentTimeMillis();
						while (iElapse <= 3000) {
							final String[] strResult = compressImage(mCurrentPhotoPath);
								if (!"0".equals(strResult[0])) {
									strCompressImg = strResult[1];
									bOk = true;
									break;
								}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						iElapse = System.currentTimeMillis() - iCurTime;
					}
						// When every attempt fails, native code receives an empty path.
						if (!bOk) {
							strCompressImg = "";
						}
						// The result reaches native code on the GL thread.
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								showImage(strCompressImg);
							}
						});

					}
				}.start();
			}
		}
	}
	
	/**
	 * Carries the result from the worker thread to the GL-thread runnable that passes it to
	 * showImage.
	 */
	private String strCompressImg = null;

	private void showImage(String strImagePath) {		
		nativeNotifySelectedImage(strImagePath);
	}
	
	/**
	 * Both native methods are called here only from runnables posted to the GL thread.
	 */
	private static native void nativeGetBluetoothState(boolean bConnectState, String strDeviceAddress);
	private static native void nativeNotifySelectedImage(String strImage);
}
