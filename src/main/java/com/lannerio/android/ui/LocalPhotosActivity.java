/*
 * Lets the user pick device images up to a limit, starting from the paths already chosen by the
 * caller, and returns the chosen paths as the result. A background task queries the media store
 * newest first, builds one flat list and also groups the same photo objects by parent directory
 * name in a sorted map. When it finishes, the grid gets the flat list, an "all photos" group is
 * added under a localized key, and the directory list is built from the map's keys. Tapping a grid
 * cell toggles selection against the limit; tapping a directory swaps the grid's data and slides
 * the directory list away.
 */
package com.lannerio.android.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.LocalPhotoBean;
import com.lannerio.android.ui.adapter.LocalPhotosAdapter;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Picks local photos, grouped by their parent directory.
 */
public class LocalPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView mPhotosView;
	private TextView mTvPhotoCount;
	private ContentResolver mContentResolver;
	private TextView mTitleName;
	private ListView mAllPhotoDirsLv;
	private LocalPhotosAdapter mLocalPhotosAdapter;
	/**
	 * Snapshot of the map's keys in sorted order, taken in initListView; directory list positions
	 * index into it.
	 */
	private Object[] keys;
	private TextView mCurrentDirTv;
	private BaseAdapter mAdapter;
	/**
	 * TreeMap keeps directory names in natural string order, so the localized all-photos key is
	 * sorted among them rather than forced to the top.
	 */
	private TreeMap<String, List<LocalPhotoBean>> mGroupMap = new TreeMap<String, List<LocalPhotoBean>>();

	private View mLvbg;
	private String allPhotosKey = "";

	public static final int RESULT_CODE = 200;

	private ArrayList<String> mSelectedPhotosPath;
	private ArrayList<String> mAllPicPaths;
	private String mCameraTag;
	/**
	 * 4 when the caller tag is "SendNoticeActivity", otherwise 30; set in initData.
	 */
	private int currentMaxCount;
	private int currentPhotoCount;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_local_photos;
	}

	@Override
	protected void initTitle() {
		mTitleName = (TextView) findViewById(R.id.title_name);

		if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			// For the notice caller the title reads as a fraction, e.g. 2 already chosen gives
			// "2/4".
			mTitleName.setText(currentPhotoCount + "/4");
		} else {
			mTitleName.setText(getString(R.string.camera_leftcount, currentPhotoCount));
		}

	}

	@Override
	protected void findViewById() {
		mPhotosView = (GridView) findViewById(R.id.gv_local_photos);
		mPhotosView.setOnItemClickListener(this);

		mTvPhotoCount = (TextView) findViewById(R.id.sure);
		mTvPhotoCount.setOnClickListener(this);

		ImageButton mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);

		mAllPhotoDirsLv = (ListView) findViewById(R.id.lv_local_photo_dir);
		mLvbg = findViewById(R.id.lv_bg);
		mLvbg.setOnClickListener(this);
		mCurrentDirTv = (TextView) findViewById(R.id.tv_current_dir);
		mCurrentDirTv.setOnClickListener(this);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mAllPicPaths = intent.getStringArrayListExtra("camera_already_has_photo");
		// The "camera_already_has_photo" extra is required here, since its size seeds the count
		// shown in the title.
		currentPhotoCount = mAllPicPaths.size();
		mCameraTag = intent.getExtras().getString("camera_tag");
		allPhotosKey = getString(R.string.localphotos_key_all_photos);
		mContentResolver = getContentResolver();
		new GetLocalPhotoTask().execute();

		// The selection list is the same object as the incoming list, so adding or removing paths
		// changes both, and the background task's contains check sees the preselected paths.
		mSelectedPhotosPath = mAllPicPaths;
		mTvPhotoCount.setText(R.string.title_sure);
		if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			currentMaxCount = 4;
		} else {
			currentMaxCount = 30;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	public void initListView() {
		if (mGroupMap != null) {
			Set<String> keySet = mGroupMap.keySet();
			// Runs after the all-photos key was put into the map, so that group is included in the
			// directory list.
			keys = keySet.toArray();
			mAdapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if (convertView != null) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						convertView = View.inflate(mCurrentActivity, R.layout.listitem_localphoto_dir, null);
						holder = new ViewHolder();
						holder.mDirAvatar = (ImageView) convertView.findViewById(R.id.iv_lovalphoto_dir);
						holder.mDirName = (TextView) convertView.findViewById(R.id.tv_dir_name);
						holder.mDirIsSelect = (ImageView) convertView.findViewById(R.id.iv_isselected_tag);
						convertView.setTag(holder);
					}
					String key = (String) keys[position];
					holder.mDirName.setText(key);
					List<LocalPhotoBean> dirPhotos = mGroupMap.get(key);
					// the "all photos" group is empty when the device has no images
					if (!dirPhotos.isEmpty()) {
						// Because the query is ordered newest first, the first entry of each group
						// is its most recently added image, used as the directory thumbnail.
						LocalPhotoBean photoPath = dirPhotos.get(0);
						AppContext.getInstance().mImageFetcher.loadImage(photoPath.photoPath, holder.mDirAvatar, R.drawable.photo_thumbnail);
					}
					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return keys.length;
				}

				class ViewHolder {
					private ImageView mDirAvatar;
					private TextView mDirName;
					@SuppressWarnings("unused")
					private ImageView mDirIsSelect;
				}

			};
			mAllPhotoDirsLv.setAdapter(mAdapter);
			mAllPhotoDirsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid adapter is given the group's own list, so selection flags set while
					// browsing one directory are the same objects seen in the all-photos group.
					List<LocalPhotoBean> mLocalPhotos = mGroupMap.get(keys[position]);
					mLocalPhotosAdapter.setDatas(mLocalPhotos);
					mLocalPhotosAdapter.notifyDataSetChanged();
					setAnimation(mAllPhotoDirsLv);
					mCurrentDirTv.setText((String) keys[position]);
				}
			});
		}
	}

	private class GetLocalPhotoTask extends AsyncTask<Void, Void, List<LocalPhotoBean>> {

		@Override
		protected List<LocalPhotoBean> doInBackground(Void... params) {
			// DATE_ADDED descending puts the newest images first in both the flat list and each
			// group.
			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
			Cursor mCursor = MediaStore.Images.Media.query(mContentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, sortOrder);
			List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						int lasIndex = path.lastIndexOf("/");
						// Takes the last directory name of the path: for
						// "/sdcard/DCIM/Camera/a.jpg" lasIndex points at "/a.jpg", the inner
						// lastIndexOf finds the slash before "Camera", and the result is "Camera".
						// Directories with the same name under different parents share one group.
						String parentName = path.substring(path.substring(0, lasIndex).lastIndexOf("/") + 1, lasIndex);
						LocalPhotoBean mLocalPhoto = new LocalPhotoBean();
						// Paths the caller already chose start out marked, so the grid shows them
						// as selected.
						if (mAllPicPaths.contains(path)) {
							mLocalPhoto.isSelected = true;
						}
						mLocalPhoto.photoPath = path;
						mPhotos.add(mLocalPhoto);
						if (mGroupMap.containsKey(parentName)) {
							mGroupMap.get(parentName).add(mLocalPhoto);
						} else {
							List<LocalPhotoBean> mGroupPhotos = new ArrayList<LocalPhotoBean>();
							mGroupPhotos.add(mLocalPhoto);
							mGroupMap.put(parentName, mGroupPhotos);
						}
					} while (mCursor.moveToNext());
				}
				mCursor.close();
			}
			return mPhotos;
		}

		@Override
		protected void onPostExecute(List<LocalPhotoBean> result) {
			super.onPostExecute(result);
			// The grid adapter exists only from this point on.
			mLocalPhotosAdapter = new LocalPhotosAdapter(mCurrentActivity);
			mLocalPhotosAdapter.addDatas(result);
			mPhotosView.setAdapter(mLocalPhotosAdapter);
			// The all-photos group reuses the same list and objects as the grid, so it stays
			// consistent with the per-directory groups.
			mGroupMap.put(allPhotosKey, result);
			initListView();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggling keeps the flag and the path list in step: a selected photo is always removed,
		// while an unselected one is added only below the limit. Example with limit 4 and 4
		// chosen: the tap shows a toast and nothing changes.
		LocalPhotoBean mPhoto = (LocalPhotoBean) mLocalPhotosAdapter.getItem(position);
		if (mPhoto.isSelected) {
			mSelectedPhotosPath.remove(mPhoto.photoPath);
			mPhoto.isSelected = !mPhoto.isSelected;
		} else {
			if (mSelectedPhotosPath.size() < currentMaxCount) {
				mSelectedPhotosPath.add(mPhoto.photoPath);
				mPhoto.isSelected = !mPhoto.isSelected;
			} else {
				if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over__sendnotice_maxcount);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over_maxcount);
				}
			}
		}
		mLocalPhotosAdapter.notifyDataSetChanged();
		setSelecetedPhotosCount();
	}

	private void setSelecetedPhotosCount() {
		// The title shows the number selected, not the number left.
		int photoCount = mSelectedPhotosPath.size();
		if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			mTitleName.setText(photoCount + "/4");
		} else {
			mTitleName.setText(getString(R.string.camera_leftcount, photoCount));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sure) {
			Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
			// The shared selection list, including preselected paths still kept, is returned under
			// "allpics" with RESULT_OK; the back button finishes without setting a result.
			intent.putExtra("allpics", mSelectedPhotosPath);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.back) {
			finish();
		} else if (id == R.id.tv_current_dir) {
			setAnimation(mAllPhotoDirsLv);
		} else if (id == R.id.lv_bg) {
			setAnimation(mAllPhotoDirsLv);
		}

	}

	public void setAnimation(final View myView) {
		myView.clearAnimation();
		Animation animation = null;
		// A shown list slides down by twice its own height to hide; a hidden one slides up from
		// that offset into place.
		if (myView.isShown()) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The dim background is hidden as soon as the hide animation starts, but shown
				// again only after the show animation ends.
				if (myView.isShown()) {
					mLvbg.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// TranslateAnimation moves only the drawing, so visibility is toggled here at the
				// end to match the direction chosen when the animation was built.
				if (myView.isShown()) {
					myView.setVisibility(View.INVISIBLE);
				} else {
					myView.setVisibility(View.VISIBLE);
					mLvbg.setVisibility(View.VISIBLE);
				}
			}
		});
		myView.setAnimation(animation);
		animation.startNow();
	}
}
