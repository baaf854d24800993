/*
 * Builds and drives a promo banner card: a full-size image or video player, with a translucent
 * bottom overlay holding the icon, a text block (header with badge, rating or category,
 * description, age label) and a call-to-action button. buildLayout creates the layout params and
 * attaches the child views, so it has to run before bindData, which fills them from a PromoBanner
 * and writes into iconLayoutParams. bindVideo swaps the image for the player and showImage swaps
 * back, while the playing flag and BannerAnimator track playback state. EllipsisRunnable reads the
 * package-visible header, layout-param and dimension fields to shrink the title.
 */
package ru.pelraro.android.mytarget.core.promo.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.android.mytarget.common.models.ImageData;
import ru.pelraro.android.mytarget.common.models.VideoData;
import ru.pelraro.android.mytarget.common.views.StarsRatingView;
import ru.pelraro.android.mytarget.core.controllers.promo.PlayVideoListener;
import ru.pelraro.android.mytarget.core.models.VideoFile;
import ru.pelraro.android.mytarget.core.models.banners.PromoBanner;
import ru.pelraro.android.mytarget.core.ui.views.AdImageView;
import ru.pelraro.android.mytarget.core.ui.views.HeaderView;
import ru.pelraro.android.mytarget.core.ui.views.VideoPlayerView;
import ru.pelraro.android.mytarget.core.ui.views.controls.PlayButtonView;
import ru.pelraro.android.mytarget.core.utils.MediaUtils;
import ru.pelraro.android.mytarget.core.utils.UiUtils;

@SuppressLint("ViewConstructor")
public class PromoCard extends RelativeLayout {
    /**
     * Ids are generated once per class and shared by every card; buildLayout assigns them to
     * children so RelativeLayout rules such as END_OF imageId, START_OF buttonId and BELOW
     * headerId/titleId can resolve.
     */
    private static final int imageId = UiUtils.generateViewId();
    private static final int badgeId = UiUtils.generateViewId();

    private static final int buttonId = UiUtils.generateViewId();
    private static final int titleId = UiUtils.generateViewId();
    private static final int headerId = UiUtils.generateViewId();
    /**
     * Receives the icon, CTA, description, age, rating, overlay, text container and category
     * views; layout setup and every playback animation change go through it.
     */
    private final BannerAnimator controller;
    protected final Button ctaButton;
    final TextView descriptionView;
    final HeaderView headerView;
    final RelativeLayout textContainer;
    protected final AdImageView iconImage;
    private final boolean large;
    protected final AdImageView mainImage;
    private final PlayButtonView placeholderImage;
    private final RelativeLayout overlay;
    private final VideoPlayerView videoPlayer;
    /**
     * Set true by startPlayback, pausePlayback and auto-play in bindData, and false by
     * stopPlayback and the idle branch of showOverlay; showOverlay uses it to choose the playing
     * or idle animation, and bindVideo calls pausePlayback only while it is false.
     */
    private boolean playing;
    /**
     * Posted by bindData on auto-play, so the playing animation starts from the view's message
     * queue after binding returns rather than during it.
     */
    private final Runnable playRunnable = new Runnable() {
        public final void run() {
            PromoCard.this.startPlayback();
        }
    };
    private final TextView ageView;
    protected final LinearLayout ratingContainer;
    protected final StarsRatingView ratingStars;
    protected final TextView votesView;
    protected final TextView categoryView;
    private PlayVideoListener playVideoListener;
    /**
     * Layout params are null until buildLayout creates them; ctaLayoutParams and iconLayoutParams
     * are package-visible because EllipsisRunnable changes their margins and reapplies them.
     */
    RelativeLayout.LayoutParams ctaLayoutParams;
    protected RelativeLayout.LayoutParams storeLayoutParams;
    private RelativeLayout.LayoutParams ageLayoutParams;
    private int iconWidth;
    private int iconHeight;
    private RelativeLayout.LayoutParams titleLayoutParams;
    RelativeLayout.LayoutParams iconLayoutParams;
    protected RelativeLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams categoryLayoutParams;
    protected LinearLayout.LayoutParams ratingLayoutParams;
    /**
     * Supplies dp-to-pixel conversion for all sizes and margins, and the minimum title size used
     * by EllipsisRunnable.
     */
    final UiUtils dimensions;

    /**
     * Only creates the child views; nothing is attached or styled until buildLayout. large picks
     * the default play button size, 140dp instead of 96dp.
     */
    public PromoCard(Context context, UiUtils dim, boolean large) {
        super(context);
        headerView = new HeaderView(context);
        mainImage = new AdImageView(context);
        overlay = new RelativeLayout(context);
        descriptionView = new TextView(context);
        videoPlayer = new VideoPlayerView(context);
        textContainer = new RelativeLayout(context);
        placeholderImage = new PlayButtonView(context);
        ageView = new TextView(context);
        ctaButton = new Button(context);
        iconImage = new AdImageView(context);
        ratingContainer = new LinearLayout(context);
        ratingStars = new StarsRatingView(context);
        votesView = new TextView(context);
        categoryView = new TextView(context);
        controller = new BannerAnimator(iconImage, ctaButton, descriptionView, ageView, ratingContainer, overlay, textContainer, categoryView);
        this.dimensions = dim;
        this.large = large;
    }

    private void startPlayback() {
        controller.animatePlaying();
        playing = true;
    }

    private void pausePlayback() {
        controller.animatePaused();
        playing = true;
    }

    private void stopPlayback() {
        controller.animateStopped();
        playing = false;
    }

    /**
     * Returns to the still image: clears the playing state and animation, resets and hides the
     * player, and shows the main image with its play button.
     */
    final void showImage() {
        stopPlayback();

        if (videoPlayer != null) {
            videoPlayer.reset(false);
            videoPlayer.setVisibility(GONE);
        }
        mainImage.setVisibility(VISIBLE);
        placeholderImage.setVisibility(VISIBLE);
    }

    final void setOverlayClickListener(View.OnClickListener onClickListener) {
        this.overlay.setOnClickListener(onClickListener);
    }

    /**
     * Precondition: buildLayout has run, since iconLayoutParams is dereferenced below; the
     * banner's icon must be non-null, and a play-video listener must be set when the video banner
     * auto-plays.
     */
    final void bindData(PromoBanner section) {
        ratingStars.setRating(section.getRating());
        votesView.setText(String.valueOf(section.getVotes()));

        if (section.getVideoBanner() != null) {
            ImageData video = section.getVideoBanner().getPreviewImage();
            // A usable preview makes the image clickable and overlays a centred play button;
            // otherwise the banner's static image is used, not clickable, with no play button.
            if ((video != null) && (video.getBitmap() != null)) {
                mainImage.setImageBitmap(video.getBitmap());
                mainImage.setClickable(true);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                placeholderImage.setLayoutParams(lp);

                ImageData preview = section
                        .getPlayButtonImage();
                if ((preview != null) && (preview.getBitmap() != null)) {
                    placeholderImage.setBitmap(preview.getBitmap(), true);
                } else {
                    // Default button side length in pixels; for example, if dpToPx(96) returns
                    // 192, the drawing below works on a 192×192 bitmap.
                    int size = (large) ? dimensions.dpToPx(140)
                            : dimensions.dpToPx(96);

                    // Default play button: a translucent circle with a triangle inside
                    PlayButtonView img = placeholderImage;
                    // Triangle geometry for size 192: height 48, pad 6, depth 24, giving
                    // A=(72,54), B=(72,138) and C=(144,96), a right-pointing triangle with a
                    // vertical base at x=72.
                    int height = size / 4;
                    int pad = size / 32;
                    int depth = size / 8;
                    Bitmap pOut = Bitmap
                            .createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(pOut);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0x88000000);

                    canvas.drawOval(new RectF(0, 0, size, size), paint);
                    paint = new Paint();
                    paint.setColor(Color.TRANSPARENT);
                    canvas.drawPaint(paint);

                    paint.setStrokeWidth(4);
                    paint.setColor(0xff00abf2);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setAntiAlias(true);

                    Point A = new Point(depth * 3, height + pad);
                    Point B = new Point(depth * 3, size - (height + pad));
                    Point C = new Point(size - depth * 2, size / 2);
                    Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.moveTo(A.x, A.y);
                    path.lineTo(B.x, B.y);
                    path.lineTo(C.x, C.y);
                    path.lineTo(A.x, A.y);
                    path.close();

                    canvas.drawPath(path, paint);

                    img.setBitmap(pOut, false);
                }

                // A view that already has a parent cannot be added again, so it is detached first;
                // this lets bindData run repeatedly. Added last to the card, it draws above the
                // image, player and overlay.
                if (placeholderImage.getParent() != null) {
                    ((ViewGroup) placeholderImage.getParent()).removeView(placeholderImage);
                }
                addView(placeholderImage);
            } else {
                if (placeholderImage != null) {
                    if (placeholderImage.getParent() != null)
                        ((ViewGroup) placeholderImage.getParent()).removeView(placeholderImage);
                }
                if ((section.getImage() != null)
                        && (section.getImage().getBitmap() != null)) {
                    mainImage.setImageBitmap(section
                            .getImage().getBitmap());
                    mainImage.setClickable(false);
                }
            }
            // Auto-play marks the card as playing, notifies the listener and defers the playing
            // animation through playRunnable.
            if (section.getVideoBanner().isAutoPlay()) {
                playing = true;
                playVideoListener.onPlayVideo();
                post(playRunnable);
            }
        } else {
            // Without a video banner the card's own click listener is cleared and any play button
            // is detached.
            setOnClickListener(null);
            if (placeholderImage != null) {
                if (placeholderImage.getParent() != null)
                    ((ViewGroup) placeholderImage.getParent()).removeView(placeholderImage);
            }
            if ((section.getImage() != null)
                    && (section.getImage().getBitmap() != null)) {
                mainImage.setImageBitmap(section
                        .getImage().getBitmap());
                mainImage.setClickable(false);
            }
        }

        TextView headerText = headerView.getTitleView();
        headerText.setText(section.getTitle());
        descriptionView.setText(section.getDescription());

        // ageView starts GONE from buildLayout and is shown only for a non-empty value; an empty
        // value here leaves its visibility unchanged.
        final String age = section.getAgeRestrictions();
        if (!TextUtils.isEmpty(age)) {
            ageView.setVisibility(VISIBLE);
            ageView.setText(age);
        }
        iconImage.setImageBitmap(section.getIcon().getBitmap());
        ctaButton.setText(section.getCtaText());
        // Width is fixed at 64dp and height keeps the icon's aspect ratio: a 100×50 icon gives a
        // ratio of 0.5 and a height of half of dpToPx(64). A zero width makes the ratio infinite
        // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        float w = section.getIcon().getWidth();
        float h = section.getIcon().getHeight();
        float ratio = h / w;
        iconWidth = dimensions.dpToPx(64);
        iconHeight = (int) (ratio * dimensions.dpToPx(64));

        iconLayoutParams.width = iconWidth;
        iconLayoutParams.height = iconHeight;
        iconLayoutParams.topMargin = dimensions.dpToPx(4);
        // From SDK 18 the start-relative rule is used, so the icon mirrors in right-to-left
        // layouts; older versions get the fixed left rule.
        if (UiUtils.isSdkAtLeast(18)) {
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        iconImage.setLayoutParams(iconLayoutParams);
        // A null or empty badge hides the badge view; otherwise only its text is set.
        if ((section.getBadge() != null) && !section.getBadge().equals("")) {
            HeaderView badge = headerView;
            String badgeStr = section.getBadge();
            TextView badgeView = badge.getBadgeView();
            badgeView.setText(badgeStr);
        } else {
            TextView badge = headerView.getBadgeView();
            badge.setVisibility(GONE);
        }
        int cta_bgcolor = section.getCtaBackgroundColor();
        int cta_bdcolor = section.getCtaBorderColor();
        int cta_fontcolor = section.getCtaTextColor();

        UiUtils.setButtonColors(ctaButton, cta_bgcolor, cta_bdcolor, dimensions.dpToPx(2));
        Button cta = ctaButton;
        cta.setTextColor(cta_fontcolor);
        // Only "store" navigation can show the rating row, and only with non-zero votes and a
        // positive rating; other navigation types hide the row and set the category text.
        if ("store".equals(section.getNavigationType())) {
            ratingContainer.setVisibility(VISIBLE);
            if ((section.getVotes() != 0) && (section.getRating() > 0.0F)) {
                ratingContainer.setVisibility(VISIBLE);
            } else {
                ratingContainer.setVisibility(GONE);
            }
        } else {
            ratingContainer.setVisibility(GONE);
            categoryView.setText(section.getCategory());

            ratingContainer.setVisibility(GONE);
        }
    }

    /**
     * Must run once before bindData: it creates the layout params and attaches the views. A second
     * call would add already-parented children again, which throws IllegalStateException.
     */
    final void buildLayout(boolean isOnOverlay) {
        if (isOnOverlay) {
            controller.setupOverlayLayout();
        } else {
            // Inline layout gets a 4dp value passed to the controller; overlay layout takes none.
            controller.setupInlineLayout(this.dimensions.dpToPx(4));
        }
        imageLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mainImage.setAdjustViewBounds(true);
        mainImage.setLayoutParams(imageLayoutParams);

        videoPlayer.setBackgroundColor(Color.BLACK);
        videoPlayer.setCheckProgressTime(100L);
        videoPlayer.setVisibility(GONE);

        overlay.setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, pinning the overlay to the card's bottom edge.
        overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        overlay.setLayoutParams(overlayLayoutParams);

        textContainer
                .setPadding(dimensions.dpToPx(16), 0, dimensions.dpToPx(16), 0);
        RelativeLayout.LayoutParams txtCntrLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the text block between the icon and the CTA button using their ids,
        // start/end-relative from SDK 18 and left/right before.
        if (UiUtils.isSdkAtLeast(18)) {
            txtCntrLayoutParams.addRule(RelativeLayout.END_OF, imageId);
            txtCntrLayoutParams.addRule(RelativeLayout.START_OF, buttonId);
        } else {
            txtCntrLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageId);
            txtCntrLayoutParams.addRule(RelativeLayout.LEFT_OF, buttonId);
        }
        textContainer.setLayoutParams(txtCntrLayoutParams);

        HeaderView headerView = this.headerView;
        headerView.setId(headerId);
        android.widget.LinearLayout.LayoutParams headerLayoutParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        headerView.setLayoutParams(headerLayoutParams);

        // The description carries titleId so the age label can anchor BELOW it.
        TextView descrView = descriptionView;
        descrView.setId(titleId);
        descrView.setTextColor(0xffdddddd);
        descrView.setEllipsize(TextUtils.TruncateAt.END);

        titleLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.BELOW, headerId);
        descrView.setLayoutParams(titleLayoutParams);

        TextView catView = categoryView;
        catView.setTextColor(0xff999999);
        categoryLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Category and rating views start INVISIBLE here and are set GONE further down before
        // being attached; bindData decides whether the rating row shows.
        categoryView.setVisibility(INVISIBLE);
        categoryLayoutParams.addRule(RelativeLayout.BELOW, headerId);
        categoryView.setLayoutParams(categoryLayoutParams);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        gd.setStroke(1, Color.LTGRAY);

        ageLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ageLayoutParams.addRule(RelativeLayout.BELOW, titleId);
        ageView.setPadding(dimensions.dpToPx(4), dimensions.dpToPx(4),
                dimensions.dpToPx(4), dimensions.dpToPx(4));
        ageView.setBackgroundDrawable(gd);
        ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        ageView.setTextColor(Color.LTGRAY);
        ageView.setVisibility(View.GONE);
        ageView.setLayoutParams(ageLayoutParams);

        videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The CTA has a fixed 52dp height and a 16dp right margin; EllipsisRunnable may later cut
        // the margin to 2dp.
        ctaLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                dimensions.dpToPx(52));

        ctaLayoutParams.rightMargin = dimensions.dpToPx(16);
        ctaLayoutParams.topMargin = dimensions.dpToPx(4);

        if (UiUtils.isSdkAtLeast(18)) {
            ctaLayoutParams
                    .addRule(RelativeLayout.ALIGN_PARENT_END, -1);
        } else {
            ctaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        }
        ctaButton.setLayoutParams(ctaLayoutParams);

        // 0 is LinearLayout.HORIZONTAL, so stars and vote count sit side by side.
        ratingContainer.setOrientation(0);
        storeLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        storeLayoutParams.addRule(RelativeLayout.BELOW, headerId);
        ratingContainer.setLayoutParams(storeLayoutParams);
        ratingContainer.setVisibility(INVISIBLE);

        ratingLayoutParams = new android.widget.LinearLayout.LayoutParams(
                dimensions.dpToPx(73), dimensions.dpToPx(12));
        ratingLayoutParams.topMargin = dimensions.dpToPx(4);
        ratingLayoutParams.gravity = 48;
        ratingStars.setLayoutParams(ratingLayoutParams);

        android.widget.LinearLayout.LayoutParams votesLayoutParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        votesLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        votesView.setTextColor(0xff999999);
        votesView.setGravity(15);
        votesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        votesView.setLayoutParams(votesLayoutParams);

        // The icon id must be set before layout so the text container's END_OF/RIGHT_OF rule finds
        // it; the icon's size and alignment rules are added in bindData.
        this.iconImage.setId(imageId);
        iconLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayoutParams.leftMargin = dimensions.dpToPx(16);

        ctaButton.setId(buttonId);
        ctaButton.setPadding(dimensions.dpToPx(15), 0, dimensions.dpToPx(15), 0);
        ctaButton.setMinimumWidth(dimensions.dpToPx(100));
        // A null transformation method shows the CTA text exactly as given, without the button's
        // default case transformation; long text is limited to one ellipsized line at most 200dp
        // wide.
        ctaButton.setTransformationMethod(null);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        ctaButton.setMaxWidth(dimensions.dpToPx(200));
        ctaButton.setSingleLine();
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);

        headerView.getBadgeView().setId(badgeId);
        headerView.getBadgeView().setBorder(1, 0xff888888);
        headerView.getBadgeView().setPadding(dimensions.dpToPx(2), 0, 0, 0);
        headerView.getBadgeView().setTextColor(0xffeeeeee);
        headerView.getBadgeView().setRoundedBorder(1, 0xffeeeeee, dimensions.dpToPx(3));
        headerView.getBadgeView().setBackgroundColor(0x66000000);

        // Child order sets the drawing order: the image, then the player, then the overlay on top,
        // with the icon and CTA added to the overlay after the text block.
        ratingContainer.addView(ratingStars);
        ratingContainer.addView(votesView);

        ratingContainer.setVisibility(GONE);
        categoryView.setVisibility(GONE);

        textContainer.addView(headerView);
        textContainer.addView(ratingContainer);
        textContainer.addView(categoryView);
        textContainer.addView(descriptionView);
        textContainer.addView(ageView);

        overlay.addView(textContainer);

        addView(mainImage);
        addView(videoPlayer);
        addView(overlay);
        overlay.addView(iconImage);
        overlay.addView(ctaButton);

    }

    final void hideOverlay() {
        overlay.setVisibility(GONE);
    }

    final void setPlayButtonClickListener(View.OnClickListener onClickListener) {
        placeholderImage.setOnClickListener(onClickListener);
    }

    /**
     * Swaps the image for the player. A new source starts only when the player is neither playing
     * nor paused, so repeated calls do not restart playback. The banner's video URL is preferred
     * when non-empty; otherwise a file picked by MediaUtils.selectVideoFile from the video
     * banner's list is played.
     */
    final void bindVideo(PromoBanner section) {
        if (!playing) {
            pausePlayback();
        }
        placeholderImage.setVisibility(GONE);
        mainImage.setVisibility(GONE);
        videoPlayer.setVisibility(VISIBLE);
        if ((!videoPlayer.isPlaying()) && (!videoPlayer.isPaused())) {
            VideoFile _image = MediaUtils.selectVideoFile(
                    section.getVideoBanner().getVideoFiles(), 360);
            VideoData promoVideo = section
                    .getVideo();
            if ((promoVideo != null) && (!TextUtils.isEmpty(promoVideo.getUrl()))) {
                videoPlayer.play(promoVideo.getUrl());
            } else {
                videoPlayer.play(_image);
            }

        }
    }

    /**
     * Shows the overlay and restores the animation that matches the playing flag: playing if set,
     * idle otherwise.
     */
    final void showOverlay() {
        overlay.setVisibility(VISIBLE);
        if (playing) {
            startPlayback();
        } else {
            controller.animateIdle();
            playing = false;
        }
    }

    /**
     * Switches the controller to stopped and clears the flag; a player that is actively playing is
     * paused and the play button is shown again.
     */
    public final void playVideo() {
        stopPlayback();

        if (videoPlayer.isPlaying() && !videoPlayer.isPaused()) {
            videoPlayer.pause();
            placeholderImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the controller in the paused state and sets the flag; a paused player is resumed and
     * the play button hidden.
     */
    public final void pauseVideo() {
        pausePlayback();

        if (!videoPlayer.isPlaying() && videoPlayer.isPaused()) {
            videoPlayer.resume();
            placeholderImage.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the player and shows the play button, leaving the playing flag and controller state
     * unchanged.
     */
    public final void stopVideo() {
        videoPlayer.stop();
        placeholderImage.setVisibility(View.VISIBLE);
    }

    public final boolean isVideoPlaying() {
        return (videoPlayer != null) && videoPlayer.isPlaying();
    }

    public final boolean isVideoPaused() {
        return (videoPlayer != null) && videoPlayer.isPaused();
    }

    public void setOnCtaClickListener(View.OnClickListener listener) {
        ctaButton.setOnClickListener(listener);
    }

    public void setPlayVideoListener(PlayVideoListener listener) {
        playVideoListener = listener;
    }

    public void setVideoListener(VideoPlayerView.VideoListener listener) {
        videoPlayer.setVideoListener(listener);
    }
}
