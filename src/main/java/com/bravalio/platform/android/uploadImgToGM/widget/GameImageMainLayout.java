/*
 * Builds the full-screen root container of the image-upload screen and picks its background from
 * the global Constant.gameID when the view is constructed. Each listed id maps either to a solid
 * ARGB color or to a drawable looked up by resource name through XinydPictureUtils. Any other id
 * falls back to the brown rgb(72, 65, 56), the same color used for ids 169, 107, 97 and 93. The
 * choice is made once, in the constructor, so changing Constant.gameID later does not restyle an
 * existing instance.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class GameImageMainLayout extends RelativeLayout {

    public GameImageMainLayout(Context context) {
        super(context);
        initView();
    }

    /**
     * Called only from the constructor. MATCH_PARENT in both directions makes the view fill
     * whatever parent it is added to.
     */
    private void initView(){
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Several ids share a branch through fall-through. In these ARGB values the top byte sets
        // opacity, so 0xCC000000 and 0x7F000000 are both black, with alpha 0xCC and 0x7F.
        switch (Constant.gameID){
            case 143:
                {
                    // Ids 143 and 141 both use a drawable, looked up under different resource
                    // names. setBackground replaces the view's background with that drawable.
                    Drawable ss_upload_image_bg = XinydPictureUtils.getDrawableFromResource(Constant.activity,"aa_upload_image_bg");
                    setBackground(ss_upload_image_bg);
                    break;
                }
            case 173:
            case 174:
                this.setBackgroundColor(0xFF4C463F);
                break;
            case 175:
                this.setBackgroundColor(0xCC000000);
                break;
            case 138:
                this.setBackgroundColor(0xCC000000);
                break;
            case 137:
                this.setBackgroundColor(0x7F000000);
                break;
            case 176:
                this.setBackgroundColor(0xFFD8E0EB);
                break;
            case 142:
            case 136:
                this.setBackgroundColor(0xFF000000);
                break;
            case 169:
            case 107:
            case 97:
            case 93:
                this.setBackgroundColor(Color.rgb(72, 65, 56));
                break;
            case 170:
                this.setBackgroundColor(0xCC000000);
                break;
            case 127:
            case 140:
            case 178:
            {
                this.setBackgroundColor(0xFFA0917D);
                break;

            }
            case 144:
            case 168:
                this.setBackgroundColor(0xFF4C463F);
                break;
            case 134:
                Drawable bg_upload_image = XinydPictureUtils.getDrawableFromResource(Constant.activity,"bg_upload_image");
                setBackground(bg_upload_image);
                break;
            case 141:{
                Drawable ss_upload_image_bg = XinydPictureUtils.getDrawableFromResource(Constant.activity,"ss_upload_image_bg");
                setBackground(ss_upload_image_bg);
                break;
            }
            default:{
                this.setBackgroundColor(Color.rgb(72, 65, 56));
                break;
            }
        }
    }
}
