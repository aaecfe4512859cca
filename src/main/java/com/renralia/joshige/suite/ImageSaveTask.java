/*
 * Downloads the image at a given URL off the UI thread, re-encodes it as a JPEG in an images
 * folder on external storage, asks the media scanner to index it, and then shows an OK-only dialog
 * saying whether the save worked. doInBackground goes through saveInBackground to saveImage, which
 * calls downloadBitmap and then isStorageMounted. The outcome is kept in the saved field, which
 * showResultDialog reads later, from onPostExecute on the UI thread.
 */
package com.renralia.joshige.suite;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 画像保存タスク
public class ImageSaveTask extends AsyncTask {
	/**
	 * Passed to HttpGet; a malformed value makes HttpGet throw an unchecked exception that
	 * downloadBitmap does not catch, and saveImage turns it into a failed save.
	 */
	String imageUrl;
	/**
	 * Written on the background thread in saveInBackground and read in showResultDialog; AsyncTask
	 * runs onPostExecute only after doInBackground has returned, so the dialog sees the final
	 * value.
	 */
	boolean saved;
	final WebviewActivity activity;
	
	public ImageSaveTask(WebviewActivity activity, String url){
		this.activity = activity;
		this.imageUrl = url;
	}
	
	/**
	 * 画像をダウンロードして保存
	 * 
	 * @return 保存に成功した場合はtrueを返す
	 */
	private boolean saveImage(){
		// Starts as true and is set to false when no bitmap came back, storage is not mounted, or
		// any step throws, including the file write and compression.
		boolean result = true;
		
		try{
			Bitmap image = downloadBitmap();
			
			//ストレージ状態の確認
			if(image != null && isStorageMounted()){
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/images/");
				if(!dir.exists()){
					// mkdir creates only the last folder level and its result is not checked; if
					// the folder cannot be made, FileOutputStream throws below and the save fails.
					dir.mkdir();
				}
				
				//ファイルに書き出す
				String distFileName = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
				FileOutputStream fileOutputStream = new FileOutputStream(distFileName);
				// Quality 100 is the highest JPEG setting; any source format, PNG included, is
				// re-encoded as JPEG, so transparency is not kept.
				image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				
				//スキャン処理
				String[] pathList = {distFileName};
				String[] mimeTypeList = {"image/jpeg"};
				// Registers the new file with the media store so gallery apps can list it; with a
				// null callback the task does not wait for the scan to finish.
				MediaScannerConnection.scanFile(activity.getApplicationContext(), pathList, mimeTypeList, null);
			} else {
				result = false;
			}
			
		} catch(Exception e){
			result = false;
		}
		
		return result;
		
	}
	
	/**
	 * ビットマップ画像をダウンロード
	 * 
	 * @return ダウンロードしたビットマップ画像
	 */
	private Bitmap downloadBitmap(){
		// Stays null for a non-200 status, a network or protocol error, or a body that
		// BitmapFactory cannot decode.
		Bitmap result = null;
		
		try{
			DefaultHttpClient client = new DefaultHttpClient();
			
			// HTTPリクエスト
			HttpGet getRequest = new HttpGet(this.imageUrl);
			HttpResponse getResponse;
			getResponse = client.execute(getRequest);
			if(getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity httpEntity = getResponse.getEntity();
				
				InputStream inputStream = httpEntity.getContent();
				
				// 画像データを読み込む。
				result = BitmapFactory.decodeStream(inputStream);
				
				// Aborting after decoding drops the connection without reading any remaining body,
				// before the connection manager is shut down.
				getRequest.abort();
			}
			client.getConnectionManager().shutdown();
			
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return result;
	}
	
	/**
	 * ストレージがマウントされているかどうかを確認
	 * 
	 * @return ストレージがマウントされていればtrue、なければfalse
	 */
	private boolean isStorageMounted(){
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		boolean result = false;
		
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 画像を保存する
	 * 
	 * @param paramsIgnored
	 * @return ダミーのLong値
	 */
	protected Long saveInBackground(String... paramsIgnored){
		this.saved = saveImage();
		// Always 0; the real outcome travels through the saved field, not the return value.
		return Long.valueOf(0);
	}
	
	protected void showResultDialog(Long result) {
		String message; 
		if (saved) {
			message = "画像の保存が完了しました。";
		} else {
			message = "画像の保存に失敗しました。";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new ImageSaveDialogListener(this));
		// Not cancelable, so the back key cannot close the dialog; only OK dismisses it, and its
		// listener runs no code.
		builder.setCancelable(false);
		(builder.create()).show();
	}

    protected void reportProgress(Integer... progress) {
    }

	@Override
	protected void onPreExecute(){
	}

    @Override
    protected Object doInBackground(Object... objects) {
        // Called with no arguments; the Long it returns reaches onPostExecute as the Object
        // result.
        return this.saveInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns the Long from saveInBackground.
        this.showResultDialog((Long)result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        this.reportProgress((Integer[])values);
    }
}
