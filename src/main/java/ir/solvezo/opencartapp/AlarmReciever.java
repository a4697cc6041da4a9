/*
 * Runs on each alarm broadcast. It asks the server for the current notification, polls the
 * downloader every 300 ms until a non-empty result string arrives, and compares the returned
 * notification id with the one stored by NotifyHelper. Only a non-empty id that differs from the
 * stored one starts a DownloadImageTask, which is handed the context, the notification and the
 * image URL from getPicURL. Errors in either step are caught and logged.
 */
package ir.solvezo.opencartapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.infrastructure.NotifyHelper;
import ir.solvezo.opencartapp.model.Notify;

public class AlarmReciever extends BroadcastReceiver {
	private Handler handler;
	private Context _context;
	private JsonDownloader JDownloader;
	private Notify nofityObj = null;
	private Bitmap ImageBitmap = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarm set up
		try {
			_context = context;
			JDownloader = new JsonDownloader();
			JDownloader.setContext(context);
			JDownloader.FetchJson("alarm/getnotifyinfo", new KVList(), true);
			handler = new Handler();
			handler.postDelayed(mUpdateTimeTask, 300);
		} catch (Throwable e) {
			Log.d("AlarmReciever_onReceive_Error", e.getMessage());
		}
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {
				if (!JDownloader.getJsonResult().equals("")) {

					Notify _nofify = new Notify();
					_nofify.Import(JDownloader.getJsonResult());

					Notify notifyLocal = NotifyHelper.LoadNotify();
					if ((!_nofify.getNotifyid().equals(""))
							&& (!notifyLocal.getNotifyid().equals(_nofify.getNotifyid()))) {

						// new notification to show
						DownloadImageTask DImage = new DownloadImageTask();
						DImage._context = _context;
						DImage.nofityObj = _nofify;
						DImage.execute(getPicURL(_nofify.getImg()));
					}

					handler.removeCallbacks(mUpdateTimeTask);
				} else
					handler.postDelayed(this, 300);
			} catch (Throwable e) {
				Log.d("AlarmReciever_mUpdateTimeTask_Error", e.getMessage());
			}
		}
	};


	/**
	 * Builds the image request URL from the BaseURL string, the downloader's image prefix and the
	 * Base64 form of the image path, asking for a 512 by 256 image.
	 */
	public String getPicURL(String path) {
		String url = _context.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(path)
				+ "&width=512&height=256";
		return url;
	}


}
