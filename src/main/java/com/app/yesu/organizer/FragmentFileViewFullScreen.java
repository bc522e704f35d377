/*
 * Shows one stored document full screen: JPG, JPEG and PNG files are loaded with Glide into a
 * zoomable image view, and any other type is opened in an external viewer chosen by the user,
 * after which this fragment closes itself. The host activity must call setFileItem before the
 * fragment's activity is created, because setupViews and the title logic both read fileItem. The
 * host can be either the organizer or the missions activity, so each host call is routed by an
 * instanceof check. The document's title is derived from its URL and shown in the host header.
 */
package com.app.yesu.organizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.model.UserDocument;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.ui.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.Date;

public class FragmentFileViewFullScreen extends Fragment {
	private static final String TAG = FragmentFileViewFullScreen.class
			.getSimpleName();
	private TouchImageView imageView;
	private WebView webView;
	/**
	 * Set only through setFileItem; loadImage writes a refreshed presigned URL and its expiry back
	 * into this object, so the caller's instance carries the cache.
	 */
	UserDocument fileItem;
	private ProgressBar progressBar;
	private TextView failureText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_full_screen, null);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any host that is not the organizer activity is cast to the missions activity, so only
		// these two hosts are supported.
		if (getActivity() instanceof OrganizerFragmentActivity) {
			((OrganizerFragmentActivity) getActivity()).setCurrentScreen(344);
			((OrganizerFragmentActivity) getActivity()).updateLayout();
		} else {
			((MissionsFragmentActivity) getActivity()).setFragmentId(344);
			((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
		}
		showTitleFromPath();
	}

	private void setupViews() {
		View view = getView();
		imageView = (TouchImageView) view.findViewById(R.id.imgDisplay);


		webView = (WebView) view.findViewById(R.id.webView);

		// Normalising a missing URL to an empty string keeps the extension lookup below from
		// working on null.
		if (CommonUtils.isEmpty(fileItem.getUrl())) {
			fileItem.setUrl("");
		}

		String extension = ImageCaptureHelper.getFileExtension(fileItem
				.getUrl());
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(
				getActivity().getResources().getColor(R.color.progress_bar_color),
				PorterDuff.Mode.MULTIPLY);
		progressBar.setVisibility(View.GONE);

		failureText = (TextView) view.findViewById(R.id.txtFail);
		failureText.setVisibility(View.GONE);
		// The extension check ignores case, so "PHOTO.JPG" is shown in-app like "photo.jpg".
		if (extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("png")) {
			loadImage(fileItem);

			webView.setVisibility(View.GONE);
		} else {
			// Other file types are handed over to an external viewer
			String urlToLoad = CommonUtils.getPresignedUrl(fileItem.getUrl());

			Intent dialogIntent = new Intent(android.content.Intent.ACTION_VIEW);
			dialogIntent.setData(Uri.parse(urlToLoad));
			// The chooser is started from the activity, not the fragment, so the result with
			// request code 888 goes to the activity's onActivityResult.
			getActivity().startActivityForResult(dialogIntent.createChooser(dialogIntent, "Chose browser"), 888);

			OrganizerFragmentActivity.isUploading = true;

			// The fragment removes itself right away, because nothing is shown in-app for
			// non-image files.
			if (getActivity() instanceof OrganizerFragmentActivity) {
				((OrganizerFragmentActivity) getActivity()).popFragment();
			} else {
				((MissionsFragmentActivity) getActivity()).goBack();
			}
		}
	}

	/**
	 * Builds a display name by taking the text between the last slash and the last underscore and
	 * adding the extension from the last dot; for example, a URL ending in "/report_1234.pdf"
	 * gives "report.pdf".
	 */
	private void showTitleFromPath() {
		if (fileItem.getUrl() == null) {
		}
		int fromIndex = fileItem.getUrl().lastIndexOf("/");
		int toIndex = fileItem.getUrl().lastIndexOf("_");
		int toExtIndex = fileItem.getUrl().lastIndexOf(".");
		String fileName = "";
		// With no underscore after the last slash, or no dot at all, fileName stays empty and the
		// header title is left unchanged.
		if (toIndex > fromIndex && toExtIndex >= 0) {
			fileName = fileItem.getUrl().substring(fromIndex + 1, toIndex)
					+ fileItem.getUrl().substring(toExtIndex);

		}

		if (!CommonUtils.isEmpty(fileName)) {

			if (getActivity() instanceof OrganizerFragmentActivity) {
				((OrganizerFragmentActivity) getActivity()).setTitle(fileName);
			} else {
				((MissionsFragmentActivity) getActivity()).setTitle(fileName);
			}
		}
	}

	/**
	 * Chooses the URL to load: a cached presigned URL is reused while its expiry lies in the
	 * future, and otherwise a new one is requested and cached with an expiry one hour ahead (now =
	 * 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000 ms). It then loads the image
	 * asynchronously with Glide.
	 */
	private void loadImage(UserDocument fileItem2) {

		// A cached presigned URL is reused until it expires, otherwise a new one is valid for one hour
		String path = "";
		if (!CommonUtils.isEmpty(Long.valueOf(fileItem.getExpiryTime()))) {
			if (!CommonUtils.isEmpty(fileItem.getSourceName())) {
				Date aDate = new Date();
				long currentTime = aDate.getTime();
				// Expiry is compared against the device clock in milliseconds, so the cache is
				// reused only while the stored expiry is still in the future.
				if (fileItem.getExpiryTime() > currentTime) {
					path = fileItem.getSourceName();
				} else {
					path = CommonUtils.getPresignedUrl(fileItem.getUrl());
					long expiryTime = currentTime
							+ 3600000L;
					aDate.setTime(expiryTime);
					fileItem.setExpiryTime(expiryTime);
					fileItem.setSourceName(path);
				}
			} else {

				path = CommonUtils.getPresignedUrl(fileItem.getUrl());
				Date aDate = new Date();
				long expiryTime = aDate.getTime()
						+ 3600000L;
				aDate.setTime(expiryTime);
				fileItem.setExpiryTime(expiryTime);
				fileItem.setSourceName(path);

			}
		} else {

			path = CommonUtils.getPresignedUrl(fileItem.getUrl());
			Date aDate = new Date();
			long expiryTime = aDate.getTime()
					+ 3600000L;
			aDate.setTime(expiryTime);
			fileItem.setExpiryTime(expiryTime);
			fileItem.setSourceName(path);

		}
		progressBar.setVisibility(View.VISIBLE);
		Glide.with(getActivity())
				.load(path.toString()).asBitmap().listener(new RequestListener<String, Bitmap>() {
                    // Returning false from both listener callbacks lets Glide continue its normal
                    // handling, so the SimpleTarget below still receives a successful bitmap.
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                        progressBar.setVisibility(View.GONE);
                        failureText.setVisibility(View.VISIBLE);
                        return false;
                    }

					@Override
					public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						progressBar.setVisibility(View.GONE);
						return false;
					}
				})
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(final android.graphics.Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						progressBar.setVisibility(View.GONE);
						// Posting to the image view applies the bitmap and resets the zoom to 1
						// through the view's message queue, after any pending layout of the view.
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
								imageView.setZoom(1f);
							}
						});
						imageView.setVisibility(View.VISIBLE);
					}
				});
	}

	public void setFileItem(UserDocument fileItem2) {
        this.fileItem = fileItem2;
    }
}
