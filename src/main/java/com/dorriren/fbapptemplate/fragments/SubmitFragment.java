/*
 * Lets the user choose a gallery image or take a camera photo, preview it, and post it through
 * FBSocialActions. The three button handlers in onCreateView first check _app.canPost(), then
 * launch a picker or camera activity with a request code. onActivityResult routes each result by
 * that code: a camera shot is sent on to a crop activity, the crop result is written back to the
 * file at _imageUri, and a gallery pick is resolved to a file path. The shared field _imageUri
 * carries the current photo between these steps, and onPhotoAcquired copies it to
 * _imageUriForUpload and shows the preview, which onUpload then posts.
 */
package com.dorriren.fbapptemplate.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dorriren.fbapptemplate.FBAppTemplateApplication;
import com.dorriren.fbapptemplate.R;
import com.dorriren.fbapptemplate.activities.MainActivity;
import com.dorriren.fbapptemplate.network.FBSocialActions;
import com.dorriren.fbapptemplate.util.DialogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubmitFragment extends Fragment {

	private static final String TAG = SubmitFragment.class.getSimpleName();
	/**
	 * Request codes tell onActivityResult which launched activity is answering; a finished camera
	 * capture starts a crop that answers with CAMERA_REQ_CROP_CODE.
	 */
	private static final int CAMERA_REQ_CODE = 1001;
	private static final int CAMERA_REQ_CROP_CODE = 1002;
	private static final int SELECT_PHOTO = 1003;
	/**
	 * Path of the photo being worked on, set by onCamera before capture or by a gallery pick, and
	 * read by the crop and cancel branches of onActivityResult.
	 */
	private Uri _imageUri;
	/**
	 * Set only by onPhotoAcquired and cleared after a finished upload; null means onUpload has
	 * nothing to post.
	 */
	private Uri _imageUriForUpload;
	private FBAppTemplateApplication _app;
	private MainActivity _activity;
	private ImageView _ivPhotoForUpload;

	/**
	 * Subfolder created under the public Pictures directory by getOutputMediaFile.
	 */
	private static final String FOLDER_NAME = "ILoveFunnyDogs";

	private static final String SCREEN_LABEL = "Submit Screen";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_submit, container, false);
		
		// define all onClickListeners
		View ib = view.findViewById(R.id.ib_gallery);
		ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onGallery();
			}
		});
		ib = view.findViewById(R.id.ib_upload);
		ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onUpload();
			}
		});
		ib = view.findViewById(R.id.ib_camera);
		ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCamera();
			}
		});
		
		_ivPhotoForUpload = (ImageView) view.findViewById(R.id.iv_photo_for_upload);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity for this cast; the click handlers and onResume use
		// _activity and _app, so they depend on this having run.
		_activity = (MainActivity) getActivity();
		_app = (FBAppTemplateApplication) _activity.getApplication();
		
		// The screen name is set here and again in onResume, but only onResume sends the view hit.
		Tracker t = _app.getGaTracker();

		// set screen name
		t.set(Fields.SCREEN_NAME, SCREEN_LABEL);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tracker t = _app.getGaTracker();
		t.set(Fields.SCREEN_NAME, SCREEN_LABEL);
		// send initial screen view hit
		t.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			
			if (requestCode == CAMERA_REQ_CODE) {
				// The first crop intent asks for the cropped bitmap in the "data" extra and is
				// tried against three explicit crop components in order, each
				// ActivityNotFoundException moving on to the next one.
				Intent intent = getCropIntent(false);
				boolean isInErrorMode = false;
				try {
					intent.setClassName("com.android.camera", "com.android.camera.CropImage");
					startActivityForResult(intent, CAMERA_REQ_CROP_CODE);
				} catch (ActivityNotFoundException e) {
					try {
						intent.setClassName("com.android.gallery", "com.android.camera.CropImage");
						startActivityForResult(intent, CAMERA_REQ_CROP_CODE);
					} catch (ActivityNotFoundException e2) {
						try {
							intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.CropImage");
							startActivityForResult(intent, CAMERA_REQ_CROP_CODE);
						} catch (ActivityNotFoundException e3) {
							isInErrorMode = true;
						}
					}						
				}
				// If none of those exists, a generic crop intent with an image type and
				// return-data false is tried, so the cropper works on the file itself; if that
				// fails too, the uncropped photo is used as it is.
				if (isInErrorMode) {
					intent = getCropIntent(true);
					try {
						startActivityForResult(intent, CAMERA_REQ_CROP_CODE);
					} catch (ActivityNotFoundException e) {
						onPhotoAcquired();
					}
				}
			} else if (requestCode == CAMERA_REQ_CROP_CODE) {
				// A data intent without a bitmap, or none, is taken to mean the file at _imageUri
				// already holds the result.
				if (data != null && data.getParcelableExtra("data") != null) {
					// The camera file is deleted so the returned bitmap replaces it at the same
					// path.
					File f = new File(_imageUri.getPath());     
					if (f.exists()) {
						f.delete();
					}
					Bundle b = data.getExtras();   
					if (b != null) {
						Bitmap b2 = (Bitmap) b.getParcelable("data");
						FileOutputStream fos;   
						try {
							fos = new FileOutputStream(_imageUri.getPath());   
							// JPEG at quality 90; the bitmap is whatever the cropper returned for
							// the requested 1024 by 1024 square.
							b2.compress(Bitmap.CompressFormat.JPEG, 90, fos);   
							fos.flush();   
							fos.close(); 
							

							// Preview and upload target change only after a successful write; on
							// failure the user sees a toast and the previous selection stays.
							onPhotoAcquired();
						} catch(FileNotFoundException e) {
							onErrorTakingPhoto();
						} catch(IOException e) {
							onErrorTakingPhoto();
						}   
					}
				} else {
					onPhotoAcquired();
				}
			} else if (requestCode == SELECT_PHOTO)  {
			    // The picked content URI is resolved to a file path through the media DATA column,
			    // and that path is then parsed as _imageUri. A pick without such a path is reported
			    // and leaves the selection as it was.
			    Uri selectedImage = data.getData();
			    // The DATA column holds the file path behind the content URI.
			    String[] filePathColumn = {MediaStore.Images.Media.DATA};

			    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
			    		filePathColumn, null, null, null);
			    String picturePath = null;
			    if (cursor != null) {
			    	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			    	if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
			    	cursor.close();
			    }
			    if (picturePath == null) {
			    	onErrorTakingPhoto();
			    	return;
			    }
			    
			    // A plain path such as /sdcard/a.jpg parses to a URI with no scheme whose
			    // getPath() returns the same path, which ImageView.setImageURI and later readers
			    // of _imageUri rely on.
			    _imageUri = Uri.parse(picturePath) ;
			    onPhotoAcquired();
			}else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			// A cancelled or failed camera or crop step may still have left the captured file
			// behind, so it is used uncropped; a cancelled gallery pick changes nothing.
			if (requestCode != SELECT_PHOTO) {
				File file = new File(_imageUri.getPath());     
				if (file.exists()) onPhotoAcquired();
			} 
		}
	}

	/**
	 * Both variants ask for a scaled 1024 by 1024 square at aspect 1:1; they differ only in
	 * whether the MIME type is set and whether the bitmap comes back in the result or stays in the
	 * file.
	 */
	private Intent getCropIntent(boolean isInErrorMode) {
		Intent intent;
		if (!isInErrorMode) {
			intent = new Intent("com.android.camera.action.CROP");
			intent.setData(_imageUri);
			intent.putExtra("outputX", 1024);
			intent.putExtra("outputY", 1024);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
		} else {
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(_imageUri, "image/*");
			intent.putExtra("outputX", 1024);
			intent.putExtra("outputY", 1024);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
		}
		return intent;
	}

	/**
	 * The single point where a photo becomes the upload candidate, reached from the crop,
	 * fallback, gallery and cancel paths.
	 */
	private void onPhotoAcquired() {
		_imageUriForUpload = _imageUri;
		_ivPhotoForUpload.setImageURI(_imageUri);
	}
	
	protected void onGallery() {
		// The same canPost gate and message are used by onGallery, onUpload and onCamera.
		if (!_app.canPost()) {
			String s = _app.getApplicationNameForMail() 
					+ " " + _activity.getString(R.string.cannot_post_message);
			DialogHelper.showInfoMessage(_activity, "", s);
		} else {
			_app.gaTrackButtonClick("button_gallery");
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, SELECT_PHOTO);
		}
		
	}
	
	protected void onUpload() {
		if (!_app.canPost()) {
			String s = _app.getApplicationNameForMail() 
					+ " " + _activity.getString(R.string.cannot_post_message);
			DialogHelper.showInfoMessage(_activity, "", s);
		} else if (_imageUriForUpload == null){
			Toast.makeText(_activity, "Please select photo for upload", Toast.LENGTH_SHORT).show();
		} else {
			_app.gaTrackButtonClick("button_upload");
			_app.gaTrackButtonClick2("click picture upload");
			// The callback resets the selection and restores the placeholder image, so the same
			// photo is not posted twice.
			FBSocialActions sa = new FBSocialActions(_activity, null);
			sa.postPhoto(_imageUriForUpload, new FBSocialActions.PhotoUploadCallback() {
				
				@Override
				public void onPhotoUploaded() {
					_imageUriForUpload = null;
					_ivPhotoForUpload.setImageResource(R.drawable.dog_camera);
				}
			});
		}
		
	}
	
	protected void onCamera() {
		if (!_app.canPost()) {
			String s = _app.getApplicationNameForMail() 
					+ " " + _activity.getString(R.string.cannot_post_message);
			DialogHelper.showInfoMessage(_activity, "", s);
		} else {
			_app.gaTrackButtonClick("button_camera");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A new file is made for each capture; null means the folder could not be created.
			File photoFile = getOutputMediaFile();
			if (photoFile == null) {
				onErrorTakingPhoto();
				return;
			}
		    // The URI is stored before launch because onActivityResult reads the photo path from
		    // _imageUri, not from the result intent.
		    _imageUri = Uri.fromFile(photoFile);			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
			startActivityForResult(intent, CAMERA_REQ_CODE);
		}
	}
	
	private void onErrorTakingPhoto() {
		Toast.makeText(_activity, "Error while taking photo", Toast.LENGTH_SHORT).show();
	}

	/** Create a file for saving an image */
	@SuppressLint("SimpleDateFormat")
	public static File getOutputMediaFile(){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), FOLDER_NAME);

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			// Returning null here makes onCamera show its error toast.
			if (! mediaStorageDir.mkdirs()){
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The milliseconds added after the second-resolution timestamp keep two captures in the
		// same second from sharing a file name.
		long now = System.currentTimeMillis();
		return new File(mediaStorageDir.getPath() + File.separator +
				"IMG_"+ timeStamp + "_" + now + ".jpg");
	}

	
}
