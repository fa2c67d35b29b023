/*
 * Shows a chat image in a full-screen dialog that animates out of the tapped thumbnail, and can
 * save the image to the device album. All state is static and shared: init must run first to build
 * the dialog, views and listeners, and preview then points them at one view and message and shows
 * the dialog. Closing runs the transform-out animation, and its completion dismisses the dialog.
 * Alpha callbacks from the image view fade the black background through setBgAlpha, and saving
 * goes through downloadImg, gated by canDownload.
 */
package com.bravalio.platform.android.gmchatnew.utils.image;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatImageHelper;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.chatsystem.widget.common.SmoothImageView.SmoothImageView;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaDialogView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUIUtils;

public class ChatImagePreviewer {
	/**
	 * Each preview call overwrites rawView and imgUrl, so only the most recently previewed image
	 * is kept here.
	 */
	private static Context mContext;
	private static Dialog dialog;
	private static FrameLayout bgView;
	private static SmoothImageView imgView;
	private static ImageView downloadBtn;
	private static View rawView;
	private static String imgUrl;
	/**
	 * Starts false and is set only by preview, so downloadImg does nothing until an image with a
	 * non-empty URL has been shown.
	 */
	private static Boolean canDownload = false;

	private static SmoothImageView.OnAlphaChangeListener onAlphaChangeListener;

	/**
	 * Must run before preview, because preview shows nothing while dialog is null; calling it
	 * again replaces the dialog and every view, and the context is held statically.
	 */
	public static void init(final Context context) {
		mContext = context;
		dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ColorDrawable dw = new ColorDrawable();
		// Black window background at alpha 80 of 255, while dimAmount 0 below stops any extra
		// dimming behind the dialog.
		dw.setColor(Color.argb(80, 0, 0, 0));
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.0f;

		// On API 35 and above, system-bar insets are applied to the root and the background so the
		// content stays clear of the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			window.getDecorView().getRootView().setFitsSystemWindows(true);
		}

		bgView = new FrameLayout(mContext);
		bgView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Opaque here, but setBgAlpha changes this drawable's alpha, and preview starts it at 0.
		bgView.setBackgroundColor(0xff000000);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			bgView.setFitsSystemWindows(true);
		}

		imgView = new SmoothImageView(mContext);
		imgView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Shared by the tap path and the transform-out callback, so every exit animation ends by
		// dismissing the dialog.
		final SmoothImageView.onTransformListener listener = new SmoothImageView.onTransformListener() {
			@Override
			public void onTransformCompleted(SmoothImageView.Status status) {
				dialog.dismiss();
			}
		};

		onAlphaChangeListener = new SmoothImageView.OnAlphaChangeListener() {
			@Override
			public void onAlphaChange(int alpha) {
				setBgAlpha(alpha);
			}
		};

		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thumbnail's rectangle is read again at close time because the thumbnail may
				// have moved since preview; if rawView is null, the earlier rectangle is kept.
				Rect rect = new Rect();
				if (rawView != null) {
					rawView.getGlobalVisibleRect(rect);
					imgView.setThumbRect(rect);
				}
				imgView.transformOut(listener);
			}
		});

		imgView.setTransformOutListener(new SmoothImageView.OnTransformOutListener() {
			@Override
			public void onTransformOut() {
				imgView.transformOut(listener);
			}
		});

		imgView.setAlphaChangeListener(onAlphaChangeListener);

		dialog.setContentView(bgView);
		// The image is added first, so the download button added below draws on top of it.
		bgView.addView(imgView);

		// init download btn
		downloadBtn = new ImageView(mContext);
		// Square 72-unit button, pinned bottom-right with a 50-unit margin.
		FrameLayout.LayoutParams downloadLp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(72), ChatSystemUtils.ui2px(72));
		downloadLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		downloadLp.setMargins(0, 0, ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
		downloadBtn.setLayoutParams(downloadLp);
		bgView.addView(downloadBtn);

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadImg();
			}
		});

		// Game ID picks the download UI: 93, 97 and 169 use a long-press dialog; 127, 140 and 178
		// show an icon button; any other ID hides the button and offers no way to download.
		switch (Constant.gameID) {
			case 93:
			case 97:
			case 169:
				// download is offered through a long-press dialog instead of the button
				downloadBtn.setVisibility(View.GONE);
				imgView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						MafiaDialogView.show(context,
								ChatSystemUtils.getMessage("mafia_dialog_title"),
								ChatSystemUtils.getMessage("download_img_dialog_content"), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										downloadImg();
									}
								});
						// Consumed, so the release does not also run the click that closes the
						// preview behind the dialog.
						return true;
					}
				});
				break;
			case 127:
			case 140:
				downloadBtn.setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "grand_chat_download_icon"));
				break;
			case 178:
				downloadBtn.setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "grand_chat_download_icon"));
				break;
			default:
				downloadBtn.setVisibility(View.GONE);
				break;
		}
	}

	private static void downloadImg() {
		// False while the preview shown last has no image URL.
		if(!canDownload) return;

		try {
			// A bitmap already in the disk cache is saved directly, and only a cache miss makes
			// Xinyd download the URL into the album; failures are silent apart from printed
			// exceptions.
			Bitmap b = AsyncImageLoader.getInstance().getBitmapFromDiskCache(imgUrl);
			if (b == null) {
				Xinyd.downloadImageToAlbum(imgUrl, new XinydInterface.onSaveImageToAlbumListener() {
					@Override
					public void onSuccess() {
						XinydToastUtil.showMessage(Constant.activity, ChatSystemUtils.getMessage("download_success"));
					}

					@Override
					public void onFailed() {
					}
				});
			} else {
				LocalPictureHelper.saveImageToAlbum(b, new XinydInterface.onSaveImageToAlbumListener() {
					@Override
					public void onSuccess() {
						XinydToastUtil.showMessage(Constant.activity, ChatSystemUtils.getMessage("download_success"));
					}

					@Override
					public void onFailed() {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: alpha 255 becomes 210 and alpha 100 stays 100; nothing happens if the background
	 * drawable is null.
	 */
	private static void setBgAlpha(int alpha) {
		Drawable bg = bgView.getBackground();
		if (bg != null) {
			//限制透明度最高为210，显示的就是图片在做对话框的进入、退出动画，当然也可以不做处理，这样的话显示的就是默认的背景，图片飞入、退出时所有内容都不可见
			if (alpha > 210) {
				alpha = 210;
			}
			bg.setAlpha(alpha);
		}
	}


	/**
	 * If dialog or view is null, only rawView and imgUrl change and canDownload keeps its old
	 * value. A local file is decoded at the message's width and height first, and async loading
	 * from imgUrl is the fallback.
	 */
	public static void preview(View view, ImageMessage message) {
		rawView = view;
		imgUrl = message.getImgUrl();
		if (dialog != null && view != null) {
			if (!TextUtils.isEmpty(message.getLocalUrl())) {
				Bitmap localBitmap = ChatImageHelper.getChatImage(message.getLocalUrl(), message.getWidth(), message.getHeight());
				if (localBitmap != null) {
					imgView.setImageBitmap(localBitmap);
				} else {
					AsyncImageLoader.getInstance().setImageBitmapAsync(imgView, imgUrl);
				}
			} else {
				AsyncImageLoader.getInstance().setImageBitmapAsync(imgView, imgUrl);
			}

			// The background starts fully transparent so the enter animation's alpha callbacks can
			// fade it in.
			setBgAlpha(0);

			final Rect rect = new Rect();
			rawView.getGlobalVisibleRect(rect);
			imgView.setThumbRect(rect);
			imgView.transformIn(null);
			imgView.setBackgroundColor(0);
			// Registered again on each preview, replacing the previous listener.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// restore immersive mode for game 176 after the preview closes
					Constant.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (Constant.gameID == 176) {
								XinydUIUtils.immersiveMode(Constant.activity.getWindow().getDecorView());
							}
						}
					});
				}
			});

			dialog.show();

			// Set after showing, so a null or empty URL turns saving off for this preview.
			canDownload = !TextUtils.isEmpty(imgUrl);
		}
	}
}
