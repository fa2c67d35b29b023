/*
 * Draws a configurable banner: a fixed 643 by 168 ui panel with up to three stacked image layers
 * and up to three HTML text blocks, whose positions, sizes and fonts come from an HtmlImgBanner.
 * The constructor builds the layers and text views once with default placements. setHtmlImgBanner
 * maps the model's icon and content arrays onto them by index, hides or clears the unused ones,
 * and renders each content string through MessageContentParser and Html.fromHtml. A null banner
 * only clears images and text. Any exception while binding is logged and leaves the view partly
 * updated.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.chatsystem.model.message.ContentText;
import com.bravalio.platform.android.chatsystem.model.message.HtmlImgBanner;
import com.bravalio.platform.android.chatsystem.model.message.ImageIcon;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.MessageContentParser;
import com.bravalio.platform.android.log.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class CSMessageHtmlImgBanner extends RelativeLayout {

    private ImageView iconFgView;
    private ImageView iconView;
    private ImageView iconBgView;
    /**
     * Text blocks, indexed in step with imageGetterArrayList: content entry i goes to text view i
     * and is rendered with getter i.
     */
    private ArrayList<TextView> textList = new ArrayList<>();
    /**
     * One image getter per text view, each constructed with the text view at the same index.
     */
    private ArrayList<MessageContentParser.ContentImageGetter> imageGetterArrayList = new ArrayList<>();
    /**
     * Image layers in drawing order: background, main icon, foreground. A banner's icon entry 0
     * goes to the background layer, 1 to the icon and 2 to the foreground.
     */
    private ArrayList<ImageView> iconList = new ArrayList<>();
    /**
     * The same params objects the layers hold, so setHtmlImgBanner can change margins and size and
     * reapply them without casting.
     */
    private ArrayList<RelativeLayout.LayoutParams> iconLpList = new ArrayList<>();
    private Context mContext;

    public CSMessageHtmlImgBanner(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
    }

    private void initView() {
        LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(168));
        this.setLayoutParams(rlLp);
        this.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_special_banner_bg"));
    }

    private void initChildView() {
        iconFgView = new ImageView(mContext);
        iconView = new ImageView(mContext);
        iconBgView = new ImageView(mContext);

        iconList.add(iconBgView);
        iconList.add(iconView);
        iconList.add(iconFgView);

        // Default background frame: 146 by 153 ui at 11,7, which places it 12 ui left of and 11 ui
        // above the icon at 23,18.
        RelativeLayout.LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(146),ChatSystemUtils.ui2px(153));
        int l = ChatSystemUtils.ui2px(11);
        int t = ChatSystemUtils.ui2px(7);
        lp.setMargins(l,t,0,0);
        iconBgView.setLayoutParams(lp);
        iconBgView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_special_banner_icon_bg"));

        lp = new LayoutParams(ChatSystemUtils.ui2px(124),ChatSystemUtils.ui2px(168));
        l = ChatSystemUtils.ui2px(23);
        t = ChatSystemUtils.ui2px(18);
        lp.setMargins(l,t,0,0);
        iconView.setLayoutParams(lp);
        // FIT_START scales the image to fit the box while keeping its aspect ratio, aligned
        // top-left.
        iconView.setScaleType(ImageView.ScaleType.FIT_START);

        lp = new LayoutParams(ChatSystemUtils.ui2px(124),ChatSystemUtils.ui2px(168));
        l = ChatSystemUtils.ui2px(23);
        t = ChatSystemUtils.ui2px(18);
        lp.setMargins(l,t,0,0);
        iconFgView.setLayoutParams(lp);
        iconFgView.setScaleType(ImageView.ScaleType.FIT_START);

        iconLpList.add((RelativeLayout.LayoutParams) iconBgView.getLayoutParams());
        iconLpList.add((RelativeLayout.LayoutParams) iconView.getLayoutParams());
        iconLpList.add((RelativeLayout.LayoutParams) iconFgView.getLayoutParams());

        // Three text views, each paired with an image getter, so at most three content entries can
        // be shown.
        for (int i = 0; i < 3; i++) {
            TextView textView = createTextView();
            MessageContentParser.ContentImageGetter imageGetter = new MessageContentParser.ContentImageGetter(textView);
            textList.add(textView);
            imageGetterArrayList.add(imageGetter);
            this.addView(textView);
        }

        // Text views are added first and the icon layers after them, so icons draw over text and
        // the layers stack background, icon, foreground.
        this.addView(iconBgView);
        this.addView(iconView);
        this.addView(iconFgView);
    }

    public void setHtmlImgBanner(HtmlImgBanner htmlImgBanner) {
        if (htmlImgBanner == null) {
            // Only images and text are cleared; layer visibility and the last positions stay as
            // they were.
            iconFgView.setImageBitmap(null);
            iconView.setImageBitmap(null);
            iconBgView.setImageBitmap(null);
            for (TextView tv :
                    textList) {
                tv.setText("");
            }

        } else {
            try {
                // The background path is used as given, with no base URL prepended.
                AsyncImageLoader.getInstance().setBackgroundAsync(this,htmlImgBanner.getBannerBg());
                List<ImageIcon> iconArray = htmlImgBanner.getIconArray();
                // More than three icons run past iconList and throw; the catch below logs it, and
                // the content text is skipped for this bind.
                for (int i = 0; i < iconArray.size(); i++) {
                    ImageIcon temp = iconArray.get(i);
                    ImageView tempView = iconList.get(i);
                    // Made visible again in case an earlier bind with fewer icons hid this layer.
                    tempView.setVisibility(VISIBLE);
                    RelativeLayout.LayoutParams tempLp = iconLpList.get(i);
                    AsyncImageLoader.getInstance().setImageBitmapAsync(tempView,temp.getImg());
                    tempLp.setMargins(ChatSystemUtils.ui2px(temp.getLeft()), ChatSystemUtils.ui2px(temp.getTop()), 0, 0);
                    tempLp.width = ChatSystemUtils.ui2px(temp.getWidth());
                    tempLp.height = ChatSystemUtils.ui2px(temp.getHeight());
                    tempView.setLayoutParams(tempLp);
                }
                // Layers without an icon entry are hidden; with two icons, the foreground layer
                // goes GONE.
                for (int i = iconArray.size(); i < iconList.size(); i++) {
                    iconList.get(i).setVisibility(GONE);
                }

                List<ContentText> contentArray = htmlImgBanner.getContentArray();
                // Same limit as the icons: a fourth content entry would throw and be caught below.
                for (int i = 0; i < contentArray.size(); i++) {

                    ContentText temp = contentArray.get(i);
                    TextView tempText = textList.get(i);
                    MessageContentParser messageContentParser = new MessageContentParser(temp.getContent());
                    RelativeLayout.LayoutParams tempLp = (RelativeLayout.LayoutParams) tempText.getLayoutParams();
                    tempLp.setMargins(ChatSystemUtils.ui2px(temp.getLeft()), ChatSystemUtils.ui2px(temp.getTop()), 0, 0);
                    tempLp.width = ChatSystemUtils.ui2px(temp.getWidth());
                    // Height follows the text, capped by the max line count set next.
                    tempLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tempText.setMaxLines(temp.getMaxLine());
                    tempText.setLayoutParams(tempLp);
                    // Once turned off here, autosize stays off for this view on later binds too.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(tempText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(temp.getFontSize()));

                    // The content string goes through emoji, line-break and URL handling in that
                    // order, and its toString is the HTML passed to Html.fromHtml.
                    messageContentParser.doEmoji().doNewLine().doUrl();

                    MessageContentParser.ContentImageGetter tempIg = imageGetterArrayList.get(i);
                    // The getter at this index handles img tags in the HTML; the cast assumes the
                    // Spanned returned by fromHtml is also Spannable.
                    tempText.setText((Spannable) Html.fromHtml(messageContentParser.toString(), tempIg, null));
                }
                // Text views beyond the content entries are emptied so text from an earlier bind
                // does not linger.
                for (int i = contentArray.size(); i < textList.size(); i++) {
                    textList.get(i).setText("");
                }
            } catch (Exception e) {
                // Any failure while binding is written to the SDK log file under this tag, and
                // whatever was set before it stays in place.
                SDKLog.writeTOFileLog(e,"SDK_OTHER_LOG");
            }
        }
    }

    /**
     * Autosize shrinks the text uniformly from 33 down to 20 ui, in 1 px steps, until content
     * binding turns it off to apply the content's own font size.
     */
    private TextView createTextView() {
        TextView textView = new TextView(mContext);
        // Default box is 475 by 96 ui with no margins; binding overrides width, height and margins
        // per content entry.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(475), ChatSystemUtils.ui2px(96)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(33));
        textView.setTextColor(Color.rgb(0xf7, 0xc8, 0x94));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(33), 1, TypedValue.COMPLEX_UNIT_PX);
        // Text that still does not fit is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
