/*
 * Handles a share intent that carries one or more video streams. Each shared URI is turned into a
 * filesystem path and kept only if its extension is in supportedExtensions, and then the user is
 * asked to confirm. On confirm, once checkAndRequestSdCard lets the callback run, LockFilesTask
 * moves each file into a hidden directory under the root that findRootForPath returns for it, adds
 * a lockedfiles row per file and deletes the media entry. lockedPaths, read from the database in
 * onCreate, decides whether the "From gallery" folder row must be inserted first, and
 * galleryNotSupported picks the message shown when nothing usable was shared.
 */
package kk.imagelocker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.storage.VaultFiles;
import app.locker.data.DatabaseHelper;
import app.storage2.StorageAccessActivity;
import app.util.DialogUtil;
import app.util.FileNameEncoder;

import com.inno.videolocker.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;

public class LockFromGallaryActivity extends StorageAccessActivity {

	/**
	 * Created in onCreate; read there for lockedPaths and written from the background task.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Paths of shared videos that passed the extension check; filled once in onCreate, then read
	 * by the confirm dialog and LockFilesTask.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Distinct filepath values already in lockedfiles; used only to see whether the "From gallery"
	 * folder row exists.
	 */
	private ArrayList<String> lockedPaths = new ArrayList<String>();
	/**
	 * Set by resolveFilePath when the provider's row has no DATA column; it gives checkSelection's
	 * empty-selection dialog its unsupported-gallery message.
	 */
	private boolean galleryNotSupported;
	/**
	 * Lowercase extensions without the dot, matched against the text after a path's last dot.
	 */
	ArrayList<String> supportedExtensions = new ArrayList<String>();

	/**
	 * Dismissing a dialog whose activity window is already gone can throw, so dismiss is skipped
	 * once the activity is destroyed where that can be checked.
	 */
	private void dismissProgress(ProgressDialog progress) {
		if (progress != null) {
			// isDestroyed() is only available from API 17
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
				progress.dismiss();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_from_gallary_activity);
		dbHelper = new DatabaseHelper(this);
		// Runs synchronously before any intent handling, so lockedPaths is ready before
		// LockFilesTask can start.
		loadLockedPaths();
		// Must be filled before the intent is handled below, because isSupportedVideo reads this
		// list.
		supportedExtensions.add("mp4");
		supportedExtensions.add("3gp");
		supportedExtensions.add("flv");
		supportedExtensions.add("m4v");
		supportedExtensions.add("avi");
		supportedExtensions.add("wmv");
		supportedExtensions.add("mkv");
		supportedExtensions.add("mpeg");
		supportedExtensions.add("vob");
		supportedExtensions.add("mov");
		supportedExtensions.add("mpeg4");
		supportedExtensions.add("divx");

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		try {
			// Any other action leaves selectedPaths empty, so checkSelection shows the no-file
			// dialog.
			if (Intent.ACTION_SEND.equals(action)) {
				Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (sharedUri != null) {
					String path = resolveFilePath(sharedUri);
					if (path != null) {
						if (isSupportedVideo(path))
							selectedPaths.add(path);
					}
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
				ArrayList<Uri> sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (sharedUris != null) {
					for (Uri uri : sharedUris) {
						String path = resolveFilePath(uri);
						if (path != null) {
							if (isSupportedVideo(path))
								selectedPaths.add(path);
						}
					}
				}
			}
			// Runs only after every URI has been resolved. An exception thrown while resolving
			// skips it and lands in the catch, which shows the unsupported-gallery dialog and
			// finishes on OK.
			checkSelection();
		} catch (Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(LockFromGallaryActivity.this);
			dlg.setTitle(getString(R.string.lock));
			dlg.setMessage(R.string.this_gallery_not_supported_for_this);
			dlg.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dlg.create().show();
		}
	}

	private void loadLockedPaths() {
		// Cleared first so a repeated call does not add the same paths twice.
		lockedPaths.clear();
		SQLiteDatabase db = dbHelper.openHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("select distinct filepath from lockedfiles", null);

			// The do-while reads the row moveToFirst lands on before advancing, and the count
			// check keeps it off an empty cursor.
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					lockedPaths.add(c.getString(0));
				} while (c.moveToNext());
			}

			c.close();
			db.close();
		} catch (Exception se) {
			se.printStackTrace();
			Log.i("DB Error", se.toString());
		}
	}
	
	/**
	 * Three cases. If the URI path names an existing file, as with file URIs, that path is used.
	 * If the provider returns no cursor, the raw URI path is used. Otherwise the DATA column of
	 * the first row is used. A missing DATA column yields "" and sets galleryNotSupported; "" has
	 * no dot, so isSupportedVideo rejects it.
	 */
	private String resolveFilePath(Uri uri) {
		String path = "";
		File file = new File(uri.getPath());
		if(file.exists()) {
			path = uri.getPath();
		} else {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor == null) {
				path = uri.getPath();
	        } else {
	            try {
	            cursor.moveToFirst();
	            int index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
	            // getColumnIndex returns -1 when the column is absent.
	            if(index == -1 || index >= cursor.getColumnCount()) {
					galleryNotSupported = true;
					path = "";
				} else {
					path = cursor.getString(index);
				}
	            } finally {
	            cursor.close();
	            }
	        }
		}
		return path;
	}
	
	/**
	 * The extension is the text after the last dot, lowercased. "/sdcard/Movies/Clip.MP4" gives
	 * "mp4" and passes. "/sdcard/a.b/video" gives "b/video" and fails.
	 */
	private boolean isSupportedVideo(String filepath) {
		if(!filepath.contains(".")) return false;
		String extension = filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length());
		if(supportedExtensions.contains(extension.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground moves the files off
	 * it and publishes a message per file, and onPostExecute toasts and closes the screen.
	 */
	class LockFilesTask extends AsyncTask<Void, String, Void> {

		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Adds the "From gallery" folder row once, with the current millis as its id, when
			// lockedPaths as loaded in onCreate does not hold it yet.
			if (selectedPaths.size() > 0 && !lockedPaths.contains("From gallery")) {
				ContentValues cv = new ContentValues();
				cv.put("fileid", "" + System.currentTimeMillis());
				cv.put("filepath", "From gallery");
				cv.put("filename", "");
				cv.put("thumbnailpath", "");
				dbHelper.insert(cv, "lockedfiles");
			}
			for (int i = 0; i < selectedPaths.size(); i++) {
				// The arguments are a 1-based index and the total; the third of five files passes
				// 3 and 5.
				publishProgress(String.format(getString(R.string.locking_items), i + 1, selectedPaths.size()));
				String rootPath = findRootForPath(selectedPaths.get(i));
				// A path with no root found is skipped without a row but still counted in the
				// progress text.
				if (!TextUtils.isEmpty(rootPath)) {
					File hideDirectory = new File(rootPath + "/" + ".innovideolocker");
					if (!hideDirectory.exists()) {
						VaultFiles.INSTANCE.makeDirs(hideDirectory);
					}
					// Checked again after makeDirs: if the directory still does not exist, the
					// file stays where it is and no row is written.
					if (hideDirectory.exists()) {
						ContentValues cv = new ContentValues();
						// Millis joined with the index as text, for example 1000 and i = 3 give
						// "10003"; the suffix keeps names apart when several files share one
						// millisecond.
						String newFileName = "" + System.currentTimeMillis() + i;
						cv.put("fileid", newFileName);
						cv.put("filepath", "From gallery");
						cv.put("filename", new File(selectedPaths.get(i)).getName());
						cv.put("thumbnailpath", "");
						// The size is read from the original path before the move below.
						cv.put("filesize", DialogUtil.INSTANCE.formatSize(LockFromGallaryActivity.this, new File(selectedPaths.get(i)).length()));
						// The row is inserted before the file is moved, and its fileid is the
						// file's new name inside the hidden directory.
						dbHelper.insert(cv, "lockedfiles");
						VaultFiles.INSTANCE.moveFile(selectedPaths.get(i), rootPath + "/" + ".innovideolocker" + "/" + newFileName);
						DialogUtil.INSTANCE.deleteMediaFile(LockFromGallaryActivity.this, FileNameEncoder.INSTANCE.encode(selectedPaths.get(i)));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress(progressDialog);
			Toast.makeText(LockFromGallaryActivity.this, getString(R.string.successfully_locked),
					Toast.LENGTH_LONG).show();
			// The screen closes with the success toast even when every file was skipped.
			finish();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LockFromGallaryActivity.this, null, getString(R.string.loading));
		}
	}
	
	private void confirmLock() {
		// The count of selected paths is formatted into the message.
		String message = String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock), selectedPaths.size());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.lock));
		// Not cancelable, so the dialog ends only through Cancel, which finishes, or Lock.
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setPositiveButton(getString(R.string.lock), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the first selected path is checked. When checkAndRequestSdCard shows its SD card
				// dialog, the task does not start and the screen stays open.
				String path = selectedPaths.size() > 0 ? selectedPaths.get(0) : "";
				checkAndRequestSdCard(path, () -> {
					new LockFilesTask().execute();
					// The callback is a Kotlin function type, so the lambda must return
					// Unit.INSTANCE.
					return Unit.INSTANCE;
				});
			}
		});
		builder.create().show();
	}
	
	public void checkSelection() {
		// With a selection the user confirms; otherwise one of two messages is shown, and both
		// finish the screen on OK.
		if (selectedPaths.size() > 0) {
			confirmLock();
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(LockFromGallaryActivity.this);
			dlg.setTitle(getString(R.string.lock));
			// The unsupported-gallery message wins over the no-file message whenever any URI came
			// from a provider without a DATA column.
			if (galleryNotSupported) {
				dlg.setMessage(R.string.this_gallery_not_supported_for_this);
				dlg.setPositiveButton(getString(R.string.Ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			} else {
				dlg.setMessage(R.string.there_are_no_image_file_selected);
				dlg.setPositiveButton(getString(R.string.Ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			}
			dlg.create().show();
		}
	}
}
