/*
 * Builds a promo banner card entirely in code: a RelativeLayout that holds a container of video
 * card, info panel, bottom panel and separator, plus an ad-choices icon and a progress wheel on
 * top. The constructor creates every child, sizes it from the display metrics and gives it a fixed
 * id, which the RelativeLayout rules use to place views relative to each other. setBanner fills
 * the children from a PromoBanner model. onMeasure rebuilds the arrangement whenever the
 * width-to-height ratio crosses 1: portrait adds the icon, CTA and description around the video,
 * while landscape hides everything except a full-size video. Playback and click calls are
 * forwarded to the PromoCard.
 */
package ru.pelraro.android.mytarget.core.promo.card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.pelraro.android.mytarget.core.assets.DefaultImages;
import ru.pelraro.android.mytarget.core.cache.UiUtils;
import ru.pelraro.android.mytarget.core.controllers.video.PlayVideoListener;
import ru.pelraro.android.mytarget.core.ui.promo.BorderedTextView;
import ru.pelraro.android.mytarget.core.ui.promo.IconImageView;
import ru.pelraro.android.mytarget.core.ui.promo.ProgressWheel;

public class BannerLayout extends RelativeLayout {

	/**
	 * Fixed ids referenced by BELOW, ABOVE and ALIGN_BOTTOM rules; each must be unique among
	 * siblings in the container or the rules resolve to the wrong view.
	 */
	private static final int DESCRIPTION_VIEW_ID = 256;
	private static final int ICON_VIEW_ID = 257;
	private static final int VIDEO_VIEW_ID = 263;
	private static final int BOTTOM_PANEL_ID = 264;
	private static final int CTA_BUTTON_ID = 266;
	private static final int INFO_PANEL_ID = 270;

	protected ru.pelraro.android.mytarget.core.models.banners.PromoBanner banner;

	protected final RelativeLayout container;
	protected final PromoCard videoView;
	protected final BottomPanel bottomPanel;
    protected final InfoPanel infoPanel;
	protected final IconImageView iconView;
	protected final Button ctaButton;
	protected final BorderedTextView descriptionView;
	protected final ru.pelraro.android.mytarget.core.ui.promo.adchoices.AdChoicesView adChoicesView;

	protected RelativeLayout.LayoutParams containerParams;
	protected RelativeLayout.LayoutParams infoParams;
	protected RelativeLayout.LayoutParams progressParams;
	protected RelativeLayout.LayoutParams imageParams;
	protected RelativeLayout.LayoutParams contentParams;
	protected RelativeLayout.LayoutParams buttonParams;
	protected RelativeLayout.LayoutParams adChoicesParams;

	/**
	 * Field initializers run after super(context), so getContext() is already available here and
	 * the flag is ready before the constructor body passes it to the panels.
	 */
	private boolean largeScreen = (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

	private final ProgressWheel progressWheel;
    private final UiUtils dimen;

	/**
	 * Starts at 0, which is neither ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE, so the first
	 * onMeasure always builds one of the two layouts.
	 */
	private int orientation;
	private int videoHeight;

	private int panelHeight;
	private int imageWidth;
	private int imageHeight;
	private boolean smallScreen;

	private boolean adChoicesShown;

	public BannerLayout(Context context) {
		super(context);
        dimen = new UiUtils(context);
		container = new RelativeLayout(context);
		videoView = new PromoCard(context, dimen, largeScreen);
		bottomPanel = new BottomPanel(context, dimen, largeScreen);
        infoPanel = new InfoPanel(context, dimen, largeScreen);
		iconView = new IconImageView(context);
		ctaButton = new Button(context);
		descriptionView = new BorderedTextView(context);
		adChoicesView = new ru.pelraro.android.mytarget.core.ui.promo.adchoices.AdChoicesView(context);
		progressWheel = new ProgressWheel(context);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Sizes are based on the shorter display side, whatever the current rotation. On a
		// 1080x1920 portrait display, videoHeight is 1080/16*9 = 67*9 = 603 (integer division
		// truncates first) and panelHeight is 1920/7 = 274.
		if ( dm.heightPixels > dm.widthPixels ) {
			videoHeight = (dm.widthPixels / 16) * 9;
			panelHeight = dm.heightPixels / 7;
		} else {
			videoHeight = (dm.heightPixels / 16) * 9;
			panelHeight = dm.widthPixels / 7;
		}
		
		// The sum of the display sides is the measure: 320x480 (800) counts as small, while
		// 480x800 (exactly 1280) does not.
		if ((dm.widthPixels + dm.heightPixels) < 1280) {
			smallScreen = true;
		}
		
		containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		containerParams.addRule(CENTER_IN_PARENT);
		container.setLayoutParams(containerParams);

        infoPanel.initView(smallScreen);
		bottomPanel.initView();
		videoView.initView(smallScreen);

		// A one-pixel grey line placed directly under the video view by its BELOW rule.
		View separator = new View(getContext());
		separator.setBackgroundColor(0xFFAAAAAA);
		RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		separatorParams.addRule(BELOW, VIDEO_VIEW_ID);
		separator.setLayoutParams(separatorParams);

		videoView.setId(VIDEO_VIEW_ID);
		videoView.setBackgroundColor(Color.BLACK);
        
		bottomPanel.setId(BOTTOM_PANEL_ID);

		iconView.setId(ICON_VIEW_ID);

		ctaButton.setId(CTA_BUTTON_ID);
        ctaButton.setPadding(dimen.dpToPx(15), 0, dimen.dpToPx(15), 0);
        ctaButton.setMinimumWidth(dimen.dpToPx(100));
        // A null transformation method shows the CTA text exactly as given, without the button's
        // default upper-casing.
        ctaButton.setTransformationMethod(null);
        ctaButton.setSingleLine();
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);

		descriptionView.setId(DESCRIPTION_VIEW_ID);
        descriptionView.setBorder(1, Color.GRAY);
        descriptionView.setPadding(dimen.dpToPx(2), 0, 0, 0);
        descriptionView.setTextColor(0xffeeeeee);
        descriptionView.setRoundedBorder(1, 0xffeeeeee, dimen.dpToPx(3));
		descriptionView.setBackgroundColor(0x66000000);

        infoPanel.setId(INFO_PANEL_ID);

        infoPanel.setOrientation(LinearLayout.VERTICAL);
        infoPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		if (smallScreen) {
            infoPanel.setPadding(dimen.dpToPx(4), dimen.dpToPx(4), dimen.dpToPx(4), dimen.dpToPx(4));
		} else {
            infoPanel.setPadding(dimen.dpToPx(16), dimen.dpToPx(16), dimen.dpToPx(16), dimen.dpToPx(16));
		}

		// The info panel fills the space between the video above and the bottom panel below; both
		// ids are resolved in the container.
		infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		infoParams.addRule(BELOW, VIDEO_VIEW_ID);
		infoParams.addRule(ABOVE, BOTTOM_PANEL_ID);
        infoPanel.setLayoutParams(infoParams);
		
		progressWheel.setVisibility(View.GONE);
		progressParams = new RelativeLayout.LayoutParams(dimen.dpToPx(28), dimen.dpToPx(28));
		progressParams.addRule(ALIGN_PARENT_LEFT);
        progressParams.topMargin = dimen.dpToPx(10);
        progressParams.leftMargin = dimen.dpToPx(10);
		progressWheel.setLayoutParams(progressParams);

		// Both overlays are added to this layout, not to the container, so they stay in the top
		// corners above the content; both start hidden.
		adChoicesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adChoicesParams.addRule(ALIGN_PARENT_RIGHT);
		adChoicesView.setVisibility(View.GONE);
		adChoicesView.setLayoutParams(adChoicesParams);

		addView(container);
		addView(adChoicesView);
		addView(progressWheel);
		
		container.addView(videoView);
		container.addView(bottomPanel);
        container.addView(infoPanel);
		container.addView(separator);
		
		setClickable(true);

		if (largeScreen) {
			ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		} else {
			ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}
	}
	
	// re-lays out the video view for the current orientation once it is attached
	private void updateVideoLayout() {
		videoView.post(videoView.new LayoutRunnable(orientation));
	}
	
	/**
	 * Must be called before startVideo, which passes the stored banner on. The banner's icon is
	 * read without a null check, so the model must provide one. Ends by posting a video re-layout
	 * for the current orientation.
	 */
	public void setBanner(final ru.pelraro.android.mytarget.core.models.banners.PromoBanner banner) {
		this.banner = banner;
        infoPanel.setBanner(banner);
		bottomPanel.setBanner(banner);
		videoView.setBanner(banner);

        ru.pelraro.android.mytarget.common.images.ImageData promoImage = null;
        if (banner.getVideoBanner() != null) {
           promoImage = banner.getVideoBanner().getPreview();
        }
		// When neither a video preview nor a main image has a bitmap, the container switches from
		// full height to wrap-content, still centered, so the card does not stretch around missing
		// media.
		if (promoImage == null || promoImage.getBitmap() == null) {
			if (banner.getImage() == null || banner.getImage().getBitmap() == null) {
				containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				containerParams.addRule(CENTER_IN_PARENT);
				container.setLayoutParams(containerParams);
			}
		}

		if (banner.getAdChoicesImage() != null && banner.getAdChoicesImage().getBitmap() != null) {
			adChoicesView.setImage(banner.getAdChoicesImage().getBitmap(), true);
		} else {
			adChoicesView.setImage(DefaultImages.getAdChoicesIcon(getContext()), false);
		}

		// The icon keeps its aspect ratio at a fixed width of 64dp. A 200x100 icon gives a ratio
		// of 0.5, so its height is half the converted width. A zero icon width makes the ratio
		// infinite or NaN.
		final int thumbWidth = banner.getIcon().getWidth();
		final float imgRatio = (float) banner.getIcon().getHeight() / thumbWidth;

		imageWidth = dimen.dpToPx(64);
		imageHeight = (int) (imageWidth * imgRatio);
		iconView.setImageBitmap(banner.getIcon().getBitmap());

		ctaButton.setText(banner.getCtaText());
		bottomPanel.setBackgroundColor(banner.getFooterColor());
		
		// An empty description stays GONE; the portrait branch of onMeasure only shows the view
		// again when it holds text.
		if (TextUtils.isEmpty(banner.getDescription())) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setText(banner.getDescription());
		}

		final int ctaStart = banner.getCtaButtonColor();
		final int ctaEnd = banner.getCtaButtonTouchColor();
		final int ctaTextColor = banner.getCtaButtonTextColor();

        UiUtils.setButtonBackground(ctaButton, ctaStart, ctaEnd, dimen.dpToPx(2));

		ctaButton.setTextColor(ctaTextColor);

		updateVideoLayout();
	}

	// switches between portrait and landscape layouts when the aspect ratio changes
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// A zero height makes the ratio infinite, giving landscape for any non-zero width, while
		// 0/0 is NaN, which fails the comparison and gives portrait.
		final int newOrientation = (float) MeasureSpec.getSize(widthMeasureSpec) / (float) MeasureSpec.getSize(heightMeasureSpec) > 1.0F ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

		// The layout is rebuilt only when orientation changes, so later measure passes with the
		// same ratio cost nothing extra.
		if (newOrientation != orientation) {

			orientation = newOrientation;
			
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {

				// Each view is detached from any earlier parent before container.addView, which
				// would otherwise throw because a view can have only one parent.
				if (ctaButton.getParent() != null) {
					((ViewGroup) ctaButton.getParent()).removeView(ctaButton);
				}
				if (descriptionView.getParent() != null) {
					((ViewGroup) descriptionView.getParent()).removeView(descriptionView);
				}
				if (iconView.getParent() != null) {
					((ViewGroup) iconView.getParent()).removeView(iconView);
				}

				videoView.switchToPortrait();
				bottomPanel.updateLayout(panelHeight, smallScreen);
				container.addView(ctaButton);
				container.addView(descriptionView);
				container.addView(iconView);

				ctaButton.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(descriptionView.getText())) {
					descriptionView.setVisibility(View.VISIBLE);
				}
				iconView.setVisibility(View.VISIBLE);
				bottomPanel.setVisibility(View.VISIBLE);
                infoPanel.setVisibility(View.VISIBLE);

				// The video gets the fixed 16:9 height computed in the constructor, and the bottom
				// panel takes panelHeight at the container's bottom (-1 is RelativeLayout.TRUE).
				contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
				videoView.setLayoutParams(contentParams);

				RelativeLayout.LayoutParams layerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
				layerLp.addRule(ALIGN_PARENT_BOTTOM, -1);
				bottomPanel.setLayoutParams(layerLp);

				// ALIGN_BOTTOM on the video combined with a negative bottom margin of half the
				// icon height makes the icon straddle the video's lower edge; on small screens it
				// sits 4dp inside instead.
				imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				if (smallScreen) {
					imageParams.bottomMargin = dimen.dpToPx(4);
				} else {
					imageParams.bottomMargin = - imageHeight / 2;
				}

				iconView.setLayoutParams(imageParams);

				// The same params object is changed after the first setLayoutParams, and the
				// second call makes the added rule and margin take effect. API 18 and later use
				// the start margin so right-to-left layouts mirror.
				imageParams.addRule(ALIGN_BOTTOM, VIDEO_VIEW_ID);
				if (UiUtils.isSdkAtLeast(18)) {
					imageParams.setMarginStart(dimen.dpToPx(20));
				} else {
					imageParams.leftMargin = dimen.dpToPx(20);
				}

				iconView.setLayoutParams(imageParams);
				
				RelativeLayout.LayoutParams layerTextLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layerTextLp.setMargins(dimen.dpToPx(16), dimen.dpToPx(16), dimen.dpToPx(16), dimen.dpToPx(4));

				if (UiUtils.isSdkAtLeast(18)) {
					layerTextLp.addRule(ALIGN_PARENT_END, -1);
				} else {
					layerTextLp.addRule(ALIGN_PARENT_RIGHT, -1);
				}
		        if (smallScreen) {
					layerTextLp.addRule(ABOVE, INFO_PANEL_ID);
		        } else {
					layerTextLp.addRule(BELOW, VIDEO_VIEW_ID);
		        }

				descriptionView.setLayoutParams(layerTextLp);

				// The CTA is aligned to the info panel's bottom and pushed down by a margin based
				// on 52dp whatever the button height. Half of that on normal screens lets it
				// overlap the panel boundary; the full height plus 4dp on small screens puts it
				// wholly below.
				final int buttonHeight = largeScreen ? dimen.dpToPx(64) : dimen.dpToPx(52);

				buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
				buttonParams.addRule(CENTER_HORIZONTAL, -1);
				buttonParams.addRule(ALIGN_BOTTOM, INFO_PANEL_ID);
				if (smallScreen) {
					buttonParams.bottomMargin = - dimen.dpToPx(52) - dimen.dpToPx(4);
				} else {
					buttonParams.bottomMargin = - dimen.dpToPx(52) / 2;
				}

				ctaButton.setLayoutParams(buttonParams);

			} else {
				// Landscape keeps only the video, stretched to fill the container; the hidden
				// views stay attached and are detached again only on the next switch to portrait.
				bottomPanel.setVisibility(View.GONE);
                infoPanel.setVisibility(View.GONE);
				ctaButton.setVisibility(View.GONE);
				descriptionView.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);

				videoView.switchToLandscape();

				contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				videoView.setLayoutParams(contentParams);

				// Skipped until setBanner has stored a model; setBanner posts the same re-layout
				// itself.
				if (banner != null) {
					updateVideoLayout();
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnVideoClickListener(View.OnClickListener listener) {
		videoView.setOnClickListener(listener);
		videoView.setVideoClickListener(listener);
	}

	/**
	 * Uses the banner stored by setBanner and shows the progress wheel, which pauseVideo hides
	 * again.
	 */
	public final void startVideo() {
		videoView.playVideo(banner);
		progressWheel.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the wheel back into this layout if something removed it, then shows the fraction and
	 * the number.
	 */
	public void updateProgress(final float progress, final int digit) {
		if (progressWheel != null) {
			if (progressWheel.getParent() == null) {
				addView(progressWheel);
			}
			progressWheel.setProgress(progress);
			progressWheel.setDigit(digit);
		}
	}

	/**
	 * The CTA listeners are set in both cases. When the area is clickable, the same listener also
	 * covers the whole layout and the video card's banner area, with a highlight selector as
	 * background; otherwise the banner listener is cleared and the background becomes plain white.
	 */
	public void setClickListener(View.OnClickListener scrollableAreaClickListener, boolean scrollableAreaClickable) {
		if (scrollableAreaClickable) {
			super.setOnClickListener(scrollableAreaClickListener);
			videoView.setBannerClickListener(scrollableAreaClickListener);
			UiUtils.setSelectorBackground(this, -1, 0xFFC5EAF8);
			setClickable(true);
		} else {
			videoView.setBannerClickListener(null);
			setBackgroundColor(Color.WHITE);
		}

		videoView.setOnCtaClickListener(scrollableAreaClickListener);
		ctaButton.setOnClickListener(scrollableAreaClickListener);
	}

	public final void pauseVideo() {
		progressWheel.setVisibility(View.GONE);
		videoView.pauseVideo();
	}

	public final ru.pelraro.android.mytarget.core.ui.promo.adchoices.AdChoicesView getAdChoicesView() {
		return adChoicesView;
	}

	/**
	 * One-shot: the flag is never reset, so later calls do nothing even if the view was hidden
	 * elsewhere.
	 */
	public final void showAdChoices() {
		if (!adChoicesShown) {
			adChoicesShown = true;
			adChoicesView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setPlayVideoListener(PlayVideoListener playVideoListener) {
		videoView.setPlayVideoListener(playVideoListener);
	}

	public final PromoCard getVideoView() {
		return videoView;
	}

}
