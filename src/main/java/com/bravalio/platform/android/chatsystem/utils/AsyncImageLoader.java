package com.bravalio.platform.android.chatsystem.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageAvatarView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Image cache and loader of the chats: memory, then the disk cache, then a download through
 * AsyncImageDownloader, which hands the bitmap back on its worker (saveTask) and then on the main
 * thread (solveTask). Each target waits for one URL at a time; a reused row asking for another
 * URL drops the earlier wait.
 */
public class AsyncImageLoader {

    private static AsyncImageLoader mInstance;

    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final HashMap<String, ArrayList<Target>> waiting = new HashMap<>();
    private final WeakHashMap<Object, String> wanted = new WeakHashMap<>();

    public static synchronized AsyncImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new AsyncImageLoader();
        }
        return mInstance;
    }

    /** What to do with the bitmap of a URL once it is there (null when it failed). */
    private abstract static class Target {
        final Object key;

        Target(Object key) {
            this.key = key;
        }

        abstract void apply(Bitmap bitmap);
    }

    public void setImageBitmapAsync(final ImageView view, String url) {
        view.setImageDrawable(null);
        load(url, new Target(view) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * As setImageBitmapAsync, with the icon background in place of a picture that fails to load.
     */
    public void setImageBitmapAsyncError(final ImageView view, String url) {
        view.setImageDrawable(null);
        load(url, new Target(view) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(ChatSystemUtils.getLocalDrawable("chat_icon_bg"));
                }
            }
        });
    }

    public void setBackgroundAsync(final View view, String url) {
        load(url, new Target(view) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setBackground(bitmapToDrawable(bitmap));
                }
            }
        });
    }

    public void setNinePathImageAsync(final View view, String url, final boolean fromUser) {
        load(url, new Target(view) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setBackground(bitmapToNinePatchDrawable(fromUser, bitmap));
                }
            }
        });
    }

    public void setTextViewLeftDrawable(final TextView view, String url, final int size) {
        load(url, new Target(view) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    Drawable drawable = bitmapToDrawable(bitmap);
                    drawable.setBounds(0, 0, size, size);
                    view.setCompoundDrawables(drawable, null, null, null);
                }
            }
        });
    }

    /**
     * The owner moves its box to fit the box's scale once the picture is in.
     */
    public void setAvatarBoxDrawable(final ImageView boxView, String url, final CSMessageAvatarView owner, final int boxId) {
        load(url, new Target(boxView) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    boxView.setImageBitmap(bitmap);
                    owner.updateBoxPosition(boxId);
                }
            }
        });
    }

    /**
     * A cached picture is set at once, since the caller reads the wrapper's drawable right after
     * this call.
     */
    public void setDrawableAsync(final MessageContentParser.ContentImageWrapper wrapper, String url) {
        load(url, new Target(wrapper) {
            @Override
            void apply(Bitmap bitmap) {
                if (bitmap != null) {
                    wrapper.setDrawable(bitmapToDrawable(bitmap));
                }
            }
        });
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(Constant.activity.getResources(), bitmap);
    }

    /**
     * Reads a raw .9.png (stretch marks on the top and left border, padding on the bottom and
     * right) into a NinePatchDrawable, mirrored for the user's own side. A bitmap without marks
     * stretches whole.
     */
    public static Drawable bitmapToNinePatchDrawable(boolean fromUser, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] xDivs = marks(bitmap, true, 0);
        int[] yDivs = marks(bitmap, false, 0);
        if (width < 3 || height < 3 || xDivs.length == 0 || yDivs.length == 0) {
            return bitmapToDrawable(fromUser ? mirror(bitmap) : bitmap);
        }
        int[] xPadding = marks(bitmap, true, height - 1);
        int[] yPadding = marks(bitmap, false, width - 1);
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        int innerWidth = width - 2;
        Rect padding = new Rect(
                xPadding.length > 0 ? xPadding[0] : 0, yPadding.length > 0 ? yPadding[0] : 0,
                xPadding.length > 0 ? innerWidth - xPadding[xPadding.length - 1] : 0,
                yPadding.length > 0 ? height - 2 - yPadding[yPadding.length - 1] : 0);
        if (fromUser) {
            content = mirror(content);
            int[] mirrored = new int[xDivs.length];
            for (int i = 0; i < xDivs.length; i++) {
                mirrored[i] = innerWidth - xDivs[xDivs.length - 1 - i];
            }
            xDivs = mirrored;
            padding = new Rect(padding.right, padding.top, padding.left, padding.bottom);
        }
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length) + 4 * 9)
                .order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) 9);
        chunk.putInt(0).putInt(0);
        chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1); // no single colour
        }
        return new NinePatchDrawable(Constant.activity.getResources(), content, chunk.array(), padding, null);
    }

    /**
     * Start and end offsets (inside the border) of the black runs along one border line.
     */
    private static int[] marks(Bitmap bitmap, boolean horizontal, int line) {
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        ArrayList<Integer> list = new ArrayList<>();
        boolean inRun = false;
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
            if (black != inRun) {
                list.add(i - 1);
                inRun = black;
            }
        }
        if (inRun) {
            list.add(length - 2);
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static Bitmap mirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private void load(String url, Target target) {
        if (TextUtils.isEmpty(url)) {
            wanted.remove(target.key);
            return;
        }
        wanted.put(target.key, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            bitmap = getBitmapFromDiskCache(url);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        if (bitmap != null) {
            target.apply(bitmap);
            return;
        }
        ArrayList<Target> targets = waiting.get(url);
        if (targets == null) {
            targets = new ArrayList<>();
            waiting.put(url, targets);
        }
        targets.add(target);
        AsyncImageDownloader.addDownload(url);
    }

    /** Null on a miss. */
    public Bitmap getBitmapFromDiskCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = cacheFile(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * On the download worker: keeps the bitmap in memory and on disk.
     */
    public void saveTask(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        memoryCache.put(url, bitmap);
        File file = cacheFile(url);
        file.getParentFile().mkdirs();
        // Written aside and renamed, so a reader on the main thread never meets half a file.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId());
        try (FileOutputStream out = new FileOutputStream(part)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        part.renameTo(file);
    }

    /**
     * On the main thread: hands the bitmap (null when it failed) to each target still waiting
     * for this URL. Text that was laid out without its inline picture is laid out again by
     * refreshing the message list.
     */
    public void solveTask(String url) {
        ArrayList<Target> targets = waiting.remove(url);
        if (targets == null) {
            return;
        }
        Bitmap bitmap = memoryCache.get(url);
        boolean inlineImage = false;
        for (Target target : targets) {
            if (url.equals(wanted.get(target.key))) {
                target.apply(bitmap);
                inlineImage |= bitmap != null && target.key instanceof MessageContentParser.ContentImageWrapper;
            }
        }
        if (inlineImage) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        }
    }

    private static File cacheFile(String url) {
        String name;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            name = String.format("%032x", new BigInteger(1, md5.digest(url.getBytes("UTF-8"))));
        } catch (Exception e) {
            name = Integer.toHexString(url.hashCode());
        }
        return new File(new File(Constant.activity.getCacheDir(), "chat_images"), name);
    }
}
