/*
 * Android platform layer for a game engine that is reached through one lazily created singleton.
 * It packs images into texture atlases, which are built first and attached to their images later,
 * and it composites one image into another. It runs in-app billing: a BillingClient set up once on
 * the main looper, async billing work run one job at a time through a hold queue, and each
 * purchase sent to a verification server and consumed only after the server accepts it. It also
 * passes platform facts to the engine (render type, screen metrics, locale, auth data, asset
 * streams) and calls a listener for engine events.
 */
package com.welvoto.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.ViewConfiguration;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.lastlimit.R;
import com.welvoto.support.DelegateData;
import com.welvoto.support.NetworkHelper;
import com.welvoto.support.texturespacking.TexturePackedRes;
import com.welvoto.support.texturespacking.TexturePackerSettings;
import com.welvoto.support.texturespacking.TexturesPacker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageCommonPart;

import org.json.JSONObject;

public class FrameWork implements PurchasesUpdatedListener, HttpReportHelper.IEnvironment {

    /**
     * Platform identifiers the engine can compare with getPlatformType(); this class always
     * reports PLATFORM_TYPE_ANDROID.
     */
    public static final int PLATFORM_TYPE_APPLET = 0;
    public static final int PLATFORM_TYPE_J2ME = 1;
    public static final int PLATFORM_TYPE_ANDROID = 2;
    public static final int PLATFORM_TYPE_IOS = 3;

    public static final int ACTIVITY_RESULT_CODE_BUY = 20022;

    public static final boolean IS_COLOR_BLEND_SUPPORTED = true;
    public static final boolean IS_NATIVE_CLICK_SOUND_AVAILABLE = false;

    public static final int RENDER_TYPE_BLITTING = 1, RENDER_TYPE_OPENGL = 2;

    /**
     * Volatile so that getInstance() can read it without locking once it is set, and a thread
     * never sees a reference to an object that is not fully built.
     */
    private static volatile FrameWork instance;
    private static final Object instLock = new Object();

    /**
     * Starts as OpenGL; setCurrentRenderType only accepts the two RENDER_TYPE values, so this
     * field never holds anything else.
     */
    private int currentRenderType = RENDER_TYPE_OPENGL;

    /**
     * Atlases built by makeAtlasImagesWithPallette but not yet applied: each entry pairs the atlas
     * bitmap holder with the packed position of every source image. Guarded by its own monitor;
     * commitAtlases empties it.
     */
    private final LinkedList<Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>>> forAtlasList = new LinkedList<Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>>>();

    /**
     * Guards eventsListener, so a listener swap cannot happen while a callback is running; the
     * callbacks run while this lock is held.
     */
    private final Object listenerLock = new Object();
    private FrameWorkEventsListener eventsListener = null;

    /**
     * Billing setup state, touched only from main-looper runnables: billingSetuped becomes true
     * once a setup result arrives, billingSetupedSuccess records that result, and
     * billingSetupActivated stops a second startConnection while one is in flight.
     */
    private boolean billingSetuped = false;
    private boolean billingSetupedSuccess = false;
    private boolean billingSetupActivated = false;

    /**
     * Callbacks waiting for the billing setup result; each one gets the client on success or null
     * on failure.
     */
    private ArrayList<DelegateData<BillingClient>> billingHelperWaiters = new ArrayList<DelegateData<BillingClient>>();

    /**
     * True while one hold from holdBillingHelperForAsynch is active; later requests wait in
     * billingAsynchQueue and run in FIFO order.
     */
    private boolean billingActiveAsynch = false;
    private ArrayList<DelegateData<DelegateData<Void>>> billingAsynchQueue = new ArrayList<DelegateData<DelegateData<Void>>>();

    /**
     * Login of the signed-in user, or null when nobody is signed in; buyNativeBundle does nothing
     * while it is null.
     */
    private String currentLogin = null;

    private final BillingClient billingClient;

    private final HttpReportHelper httpReportHelper;

    /**
     * Builds the billing client with this object as its purchase listener, so onPurchasesUpdated
     * gets every purchase result. The activity instance must already exist when getInstance() is
     * first called.
     */
    private FrameWork() {
        billingClient = BillingClient.newBuilder(LastLimitActivity.instance).setListener(this).build();
        httpReportHelper = new HttpReportHelper(this);
    }

    /**
     * Double-checked locking: the fast path reads the volatile field without a lock, and the
     * second check inside instLock keeps two threads that race here from creating two instances.
     */
    public static FrameWork getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (instLock) {
                if (instance != null) {
                    return instance;
                } else {
                    instance = new FrameWork();
                    return instance;
                }
            }
        }
    }

    public void setListener(FrameWorkEventsListener listener) {
        synchronized (listenerLock) {
            eventsListener = listener;
        }
    }

    /**
     * Type 0 maps to unsupportedTextureSize and type 1 to externalExitEvent; any other value, or
     * having no listener, does nothing.
     */
    public void notifyListener(int type){
        synchronized (listenerLock){
            if(eventsListener != null){
                switch (type){
                    case 0:{
                        eventsListener.unsupportedTextureSize();
                        break;
                    }
                    case 1:{
                        eventsListener.externalExitEvent();
                        break;
                    }
                }
            }
        }
    }


    /**
     * Only RENDER_TYPE_BLITTING (1) and RENDER_TYPE_OPENGL (2) are accepted.
     */
    public boolean isSupportRenderType(int renderType) {
        if (renderType == RENDER_TYPE_BLITTING || renderType == RENDER_TYPE_OPENGL)
            return true;
        else
            return false;
    }

    public int getCurrentRenderType() {
        return currentRenderType;
    }

    /**
     * A value it does not support is ignored, and the current type stays as it was.
     */
    public void setCurrentRenderType(int renderType) {
        if (isSupportRenderType(renderType))
            this.currentRenderType = renderType;
    }

    /**
     * Packs the atlassiable images in the vector into one new ARGB bitmap and queues the result;
     * the images still use their own bitmaps until commitAtlases is called. Null entries and
     * images that are not atlassiable are skipped. The atlas grows without a size limit and puts
     * no spacing between sprites.
     */
    public void makeAtlasImagesWithPallette(Vector images, boolean withPallete) {
        TexturePackerSettings settings = new TexturePackerSettings();
        settings.sizeType = TexturePackerSettings.SizeType.GROW_UNLIMIT;
        settings.spriteSpacing = 0;

        TexturesPacker<Image> texturesPacker = new TexturesPacker<Image>(settings);

        // A LinkedHashSet keeps the order in which images are first seen and adds an image that is
        // equal to one already in it only once, so it is packed once.
        LinkedHashSet<Image> list = new LinkedHashSet<Image>();

        for (Object imageObj : images) {
            if (imageObj == null)
                continue;

            Image image = (Image) imageObj;

            if (!image.isAtlassiable())
                continue;

            list.add(image);
        }

        Image palleteImage = null;

        // Adds a 3x3 solid white patch to the atlas, giving a white pixel inside it that still has
        // white on every side.
        if (withPallete) {
            palleteImage = Image.createImageByBitmap(3, 3);
            Graphics g = palleteImage.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, 3, 3);

            list.add(palleteImage);
        }

        texturesPacker.calculate(list);
        // The packer must run calculate() before this line, because the root width and height it
        // reports set the atlas size.
        Bitmap bitmap = Bitmap.createBitmap(texturesPacker.getRootWidth(), texturesPacker.getRootHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final ImageCommonPart imageCommonPart = new ImageCommonPart();
        imageCommonPart.image = bitmap;
        imageCommonPart.id = ImageCommonPart.createId();
        imageCommonPart.bitMask = null;
        // Marks the atlas bitmap so it can be freed after its OpenGL texture is made; the source
        // bitmaps themselves are left alone here.
        imageCommonPart.recycleAfterOGLCreate = true;

        LinkedList<TexturePackedRes<Image>> resList = texturesPacker.getResult();

        if (withPallete) {
            TexturePackedRes<Image> palleteRes = null;
            for (TexturePackedRes<Image> item : resList) {
                // Finds the white patch by identity, since the packer may have placed it anywhere
                // in resList.
                if (item.getTag() == palleteImage) {
                    palleteRes = item;
                    break;
                }
            }
            if (palleteRes != null) {
                // point at the centre pixel of the 3x3 pallete patch
                imageCommonPart.palleteZoneX = (short) (1 + palleteRes.getX());
                imageCommonPart.palleteZoneY = (short) (1 + palleteRes.getY());
            }
        }

        // Copies each source's sub-rectangle (image.x, image.y, width, height) from its own bitmap
        // to the place the packer chose; for example, a 16x16 image placed at (32, 0) fills atlas
        // pixels 32..47 by 0..15.
        for (TexturePackedRes<Image> item : resList) {
            Image image = item.getTag();
            canvas.drawBitmap(image.commonPart.image, new android.graphics.Rect(image.x, image.y, image.x + image.width, image.y + image.height), new Rect(item.getX(), item.getY(), item.getX() + image.width, item.getY() + image.height), null);
        }

        synchronized (forAtlasList) {
            forAtlasList.add(new Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>>(imageCommonPart, resList));
        }
    }

    /**
     * Applies every queued atlas, pointing each image at its shared atlas part and its packed x
     * and y, then empties the queue, so each atlas is applied only once. When the queue is empty
     * it does nothing.
     */
    public void commitAtlases() {
        synchronized (forAtlasList) {
            if (forAtlasList.size() > 0) {
                for (Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>> atlasEntry : forAtlasList) {
                    for (TexturePackedRes<Image> item : atlasEntry.second) {
                        item.getTag().makeAtlased(atlasEntry.first, item.getX(), item.getY());
                    }
                }

                forAtlasList.clear();
            }
        }
    }

    /**
     * Draws placeImage, scaled by placeTargetDensity / placeSourceDensity, into a copy of toImg at
     * (on_baseX, on_baseY); the old pixels under the placed area are dropped, not blended. Integer
     * maths multiplies before dividing: a 20x10 image with target 3 and source 2 becomes 30x15.
     * placeSourceDensity must not be zero.
     */
    public void replaceInImage(Image toImg, Image placeImage, int on_baseX, int on_baseY, int placeTargetDensity, int placeSourceDensity) {
        int width = placeImage.commonPart.image.getWidth() * placeTargetDensity / placeSourceDensity;
        int height = placeImage.commonPart.image.getHeight() * placeTargetDensity / placeSourceDensity;

        Bitmap bitmap = Bitmap.createBitmap(toImg.commonPart.image.getWidth(), toImg.commonPart.image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        // Filtering is off, so scaled pixels are copied with nearest-neighbour sampling and not
        // smoothed.
        paint.setFilterBitmap(false);

        canvas.drawBitmap(placeImage.commonPart.image, new Rect(0, 0, placeImage.commonPart.image.getWidth(), placeImage.commonPart.image.getHeight()), new Rect(on_baseX, on_baseY, on_baseX + width, on_baseY + height), paint);

        Rect rect = new Rect(0, 0, toImg.commonPart.image.getWidth(), toImg.commonPart.image.getHeight());
        Rect byRect = new Rect(on_baseX, on_baseY, on_baseX + width, on_baseY + height);

        // Splits the area outside byRect into up to four rectangles that do not overlap. For a
        // 100x50 image with the patch at (10,5,40,20): left (0,0,10,50), right (40,0,100,50), then
        // top (10,0,40,5) and bottom (10,20,40,50), where top and bottom use the left and right
        // bounds already narrowed. A side of the patch that lies at or past the image edge adds no
        // strip.
        LinkedList<Rect> res = new LinkedList<Rect>();

        if (byRect.left > rect.left) {
            res.add(new Rect(rect.left, rect.top, byRect.left, rect.bottom));
            // Narrows the working rect, so the top and bottom strips that follow do not cover the
            // columns the side strips already took.
            rect.left = byRect.left;
        }
        if (byRect.right < rect.right) {
            res.add(new Rect(byRect.right, rect.top, rect.right, rect.bottom));
            rect.right = byRect.right;
        }
        if (byRect.top > rect.top) {
            res.add(new Rect(rect.left, rect.top, rect.right, byRect.top));
        }
        if (byRect.bottom < rect.bottom) {
            res.add(new Rect(rect.left, byRect.bottom, rect.right, rect.bottom));
        }

        // Copies only the old pixels outside the placed area, so the new image is left as it was
        // inside it, including its transparent pixels.
        for (Rect item : res) {
            canvas.drawBitmap(toImg.commonPart.image, item, item, null);
        }

        // Frees the old bitmap before replacing it; toImg then gets a fresh id, has its bit mask
        // cleared and is marked wasUpdate, so it is treated as changed content.
        toImg.commonPart.image.recycle();
        toImg.commonPart.image = null;
        toImg.commonPart.image = bitmap;
        toImg.commonPart.id = ImageCommonPart.createId();
        toImg.commonPart.bitMask = null;
        toImg.wasUpdate = true;
    }

    public boolean hasRatingSystem() {
        return true;
    }

    /**
     * Opens the store page named by the market_url string resource; any failure, such as no app
     * being able to handle the intent, is only printed.
     */
    public void openRate() {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LastLimitActivity.instance.
                    getString(R.string.market_url)));
            LastLimitActivity.instance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the image's bitmap so it can be freed after its OpenGL texture is made.
     */
    public void freeableImage(Image img) {
        img.commonPart.recycleAfterOGLCreate = true;
    }

    public boolean isSupportImagesPick() {
        return false;
    }

    public void pickImage(int id) {

    }

    /**
     * Grows faster than linearly with the preferred screen scale: 0.4 * scale^2.321, rounded.
     * Scale 2 gives 0.4 * 4.997 ≈ 1.999, so 2; scale 3 gives 0.4 * 12.8 ≈ 5.12, so 5.
     */
    public int getPrefAddingMenuHeight() {
        return (int) Math.round(0.4 * Math.pow(LastLimitActivity.instance.getPreferScreenScale(), 2.321));
    }

    /**
     * Multiplying by 0 means this always returns 0, whatever the scale is.
     */
    public int getPrefAddingSoftHeight() {
        return (int) (0 * LastLimitActivity.instance.getPreferScreenScale());
    }

    /**
     * Stores the resolution the engine chose on the activity, height first and then width.
     */
    public void appResolution(int w, int h) {
        LastLimitActivity.instance.appledResHeight = h;
        LastLimitActivity.instance.appledResWidth = w;
    }

    public int getPlatformType() {
        return PLATFORM_TYPE_ANDROID;
    }

    public boolean isHaveNativePaymentSystem() {
        return true;
    }

    public boolean isNativePaymentSystemAvailable() {
        return true;
    }

    /**
     * Runs async billing jobs one at a time. The delegate gets a release callback, and calling it
     * starts the next queued job on the main looper. All queue state is changed only in
     * main-looper runnables, which is why there is no lock. A job that never calls its release
     * leaves every later job waiting forever.
     */
    public void holdBillingHelperForAsynch(final DelegateData<DelegateData<Void>> onGetHold) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (billingActiveAsynch) {
                    billingAsynchQueue.add(onGetHold);
                } else {
                    billingActiveAsynch = true;
                    executeDelegae(onGetHold);
                }
            }

            private void executeDelegae(final DelegateData<DelegateData<Void>> delegate) {
                delegate.execute(new DelegateData<Void>() {
                    @Override
                    public void execute(Void data) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                // The next job is started from a new post and not on the caller's
                                // stack, so a release called from inside a billing callback does
                                // not start the next job in the middle of that callback.
                                if (billingAsynchQueue.size() == 0) {
                                    billingActiveAsynch = false;
                                } else {
                                    DelegateData<DelegateData<Void>> delegate = billingAsynchQueue.remove(0);
                                    executeDelegae(delegate);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Gives onDone the connected BillingClient, or null if setup failed, always on the main
     * looper. The first caller starts the connection; callers that arrive before the result wait
     * in billingHelperWaiters. Once a result is stored, later callers get it at once without
     * connecting again.
     */
    public void getBillingHelper(final DelegateData<BillingClient> onDone) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (billingSetuped) {
                    onDone.execute(billingSetupedSuccess ? billingClient : null);
                } else {
                    billingHelperWaiters.add(onDone);
                    if (!billingSetupActivated) {
                        billingSetupActivated = true;
                        try {
                            // Both listener callbacks are posted to the main looper, so the setup
                            // flags and the waiter list are only changed on that thread.
                            billingClient.startConnection(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(final int billingResponseCode) {
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyBillingSetupResult(billingResponseCode == BillingClient.BillingResponseCode.OK);
                                        }
                                    });
                                }

                                @Override
                                public void onBillingServiceDisconnected() {
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyBillingSetupResult(false);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // If startConnection throws, this still runs on the main looper, since
                            // the outer runnable was posted there, and waiters get null.
                            notifyBillingSetupResult(false);
                        }
                    }
                }
            }

            private void notifyBillingSetupResult(boolean success) {
                // Clears the in-flight flag and stores the result before calling the waiters, so a
                // waiter that calls getBillingHelper again gets the stored result at once.
                billingSetupActivated = false;
                billingSetuped = true;
                billingSetupedSuccess = success;
                BillingClient res = billingSetupedSuccess ? billingClient : null;

                for (DelegateData<BillingClient> billingHelperWaiter : billingHelperWaiters) {
                    billingHelperWaiter.execute(res);
                }
            }
        });
    }

    /**
     * Checks for owned in-app purchases that have not been consumed, for example from a purchase
     * cut short before the server confirmed it, and sends each one through the same server check
     * as a new purchase. Nothing happens if billing setup failed.
     */
    public void notifyServerAboutUnreachedPayments() {
        getBillingHelper(new DelegateData<BillingClient>() {
            @Override
            public void execute(final BillingClient billingClient) {
                if (billingClient != null) {
                    holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
                        @Override
                        public void execute(final DelegateData<Void> onDoneHold) {
                            // queryPurchases is a synchronous, local query; the hold is released
                            // after the loop, while each server check goes on in its own thread.
                            Purchase.PurchasesResult purchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            if (purchase.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (Purchase item : purchase.getPurchasesList()) {
                                    httpReportHelper.reportRawData("Billing", "Unreached payment found", item.getOriginalJson());
                                    notifyServerAboutPurshase(item, billingClient, new DelegateData<Boolean>() {
                                        @Override
                                        public void execute(Boolean data) {

                                        }
                                    });
                                }
                            } else {
                                httpReportHelper.reportRawData("Billing", "Can not notifyServerAboutUnreachedPayments", "responseCode = " + purchase.getResponseCode());
                            }

                            onDoneHold.execute(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for store details of the built-in SKUs plus additionalBundlesIds; the listener always
     * gets an array, which is empty when billing is not available.
     */
    public void requestNativePaymentBundles(final String[] additionalBundlesIds) {
        getBillingHelper(new DelegateData<BillingClient>() {
            @Override
            public void execute(BillingClient data) {
                if (data == null) {
                    notifyBundles(new NativePaymentBundle[0]);
                } else {
                    continueRequestNativePaymentBundles(data, additionalBundlesIds);
                }
            }
        });
    }

    private void continueRequestNativePaymentBundles(final BillingClient billingClient, final String[] additionalBundlesIds) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
                    @Override
                    public void execute(final DelegateData<Void> onDoneHold) {
                        // Built-in SKUs come first, in settings order, and the extra ids follow,
                        // so the query covers both lists.
                        final List<String> skuList = new ArrayList<String>(Arrays.asList(FrameWorkSettings.BUYS_SKUS));
                        for (int i = 0; i < additionalBundlesIds.length; i++) {
                            String additionalBundleId = additionalBundlesIds[i];
                            skuList.add(additionalBundleId);
                        }

                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // The hold is released as soon as the response arrives, before the
                                // bundles are built, so other billing jobs do not wait for that
                                // work.
                                onDoneHold.execute(null);
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    notifyBundles(new NativePaymentBundle[0]);
                                } else {
                                    ArrayList<NativePaymentBundle> bundles = new ArrayList<NativePaymentBundle>(FrameWorkSettings.BUYS_SKUS.length + additionalBundlesIds.length);

                                    // BUYS_SKUS[i] is paired with BUYS_CRYS[i], so the two arrays
                                    // must line up by index. SKUs match ignoring case, and any SKU
                                    // with no details is skipped: if BUYS_SKUS is {"a","b"} and
                                    // only "b" comes back, there is one bundle, with BUYS_CRYS[1].
                                    for (int i = 0; i < FrameWorkSettings.BUYS_SKUS.length; i++) {
                                        SkuDetails skuDetails = null;
                                        for (SkuDetails item : skuDetailsList) {
                                            if (item.getSku().equalsIgnoreCase(FrameWorkSettings.BUYS_SKUS[i])) {
                                                skuDetails = item;
                                                break;
                                            }
                                        }

                                        if (skuDetails != null) {
                                            bundles.add(new NativePaymentBundle(skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice(), skuDetails.getSku(), 0, FrameWorkSettings.BUYS_CRYS[i]));
                                        }
                                    }

                                    for (String additionalBundlesId : additionalBundlesIds) {
                                        SkuDetails skuDetails = null;
                                        for (SkuDetails item : skuDetailsList) {
                                            if (item.getSku().equalsIgnoreCase(additionalBundlesId)) {
                                                skuDetails = item;
                                                break;
                                            }
                                        }

                                        if (skuDetails != null) {
                                            // Extra bundles carry 0 as their last constructor
                                            // value, where built-in ones get their BUYS_CRYS
                                            // entry.
                                            bundles.add(new NativePaymentBundle(skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice(), skuDetails.getSku(), 0, 0));
                                        }
                                    }

                                    notifyBundles(bundles.toArray(new NativePaymentBundle[bundles.size()]));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Holds listenerLock so the listener cannot be swapped in the middle of the call; having no
     * listener simply drops the result.
     */
    private void notifyBundles(NativePaymentBundle[] bundles) {
        synchronized (listenerLock) {
            if (eventsListener != null)
                eventsListener.onNativePaymentsBundlesIncome(bundles);
        }
    }

    /**
     * Passes the activity result on to FrameWorkAuth and returns whatever it reports.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return FrameWorkAuth.instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only works while a user is logged in. The login is taken now, so signing out during setup
     * does not change the account id sent with the purchase. If billing setup failed, nothing is
     * bought and no one is told.
     */
    public void buyNativeBundle(final NativePaymentBundle bundle) {
        if (currentLogin != null) {
            httpReportHelper.reportRawData("Billing", "Buy Native Bundle start", bundle.id + "; " + bundle.name);
            final String login = this.currentLogin;
            getBillingHelper(new DelegateData<BillingClient>() {
                @Override
                public void execute(BillingClient data) {
                    if (data != null) {
                        continueBuy(data, login, bundle);
                    }
                }
            });
        }
    }

    private void continueBuy(final BillingClient billingClient, final String userId, final NativePaymentBundle bundle) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
                    @Override
                    public void execute(DelegateData<Void> onDoneHold) {
                        // Releases the hold before launching, so the hold only orders the launch
                        // after earlier billing jobs; the purchase result comes back later through
                        // onPurchasesUpdated.
                        onDoneHold.execute(null);
                        httpReportHelper.reportRawData("Billing", "Buy Native Bundle launchBillingFlow", bundle.id + "; " + bundle.name);

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSku(bundle.id)
                                .setType(BillingClient.SkuType.INAPP)
                                .setAccountId(userId)
                                .build();

                        billingClient.launchBillingFlow(LastLimitActivity.instance, billingFlowParams);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                httpReportHelper.reportRawData("Billing", "On purchases updated success", purchase.getOriginalJson());
                notifyServerAboutPurshase(purchase, billingClient, new DelegateData<Boolean>() {
                    @Override
                    public void execute(Boolean data) {

                    }
                });
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            httpReportHelper.reportRawData("Billing", "On purchases updated USER_CANCELED", "purchases count = " + (purchases == null ? null : purchases.size()));
        } else {
            httpReportHelper.reportRawData("Billing", "On purchases updated Other fail", "responseCode = " + responseCode + "; purchases count = " + (purchases == null ? null : purchases.size()));
        }
    }

    /**
     * Runs the server check on its own low-priority thread, because NetworkHelper blocks. Every
     * outcome that calls onDone posts it to the main looper. A purchase is consumed only when the
     * server says "success" or "double".
     */
    private void notifyServerAboutPurshase(final Purchase purchase, final BillingClient billingClient, final DelegateData<Boolean> onDone) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                makeThreadBackgroundInRun();

                httpReportHelper.reportRawData("Billing", "Notify server about purshase", purchase.getOriginalJson());

                try {
                    JSONObject jSON = new JSONObject();

                    try {
                        // Signature, purchase JSON and login are each UTF-8 bytes Base64-encoded
                        // with flag 0 (Base64.DEFAULT). currentLogin is read here, when the thread
                        // runs, so if it is null the NullPointerException is reported and the
                        // method returns without calling onDone.
                        jSON.put("signature", new String(Base64.encode(purchase.getSignature().getBytes("UTF-8"), 0), "UTF-8"));
                        jSON.put("data", new String(Base64.encode(purchase.getOriginalJson().getBytes("UTF-8"), 0), "UTF-8"));
                        jSON.put("name", new String(Base64.encode(currentLogin.getBytes("UTF-8"), 0), "UTF-8"));
                    } catch (Exception e) {
                        httpReportHelper.reportRawData("Billing", "Error in notify server about purshase in JSON build", e.toString() + "\n" + purchase.getOriginalJson());
                        return;
                    }

                    JSONObject jsonObject = NetworkHelper.executeGetJsonRequest("https://" + "billing.example/verify_purchase.php", jSON.toString());
                    if (jsonObject != null) {
                        // The result is compared in lower case, and a missing "result" field
                        // counts as "error", which leads to the failure branch.
                        String res = jsonObject.optString("result", "error").toLowerCase();
                        if (res.equals("success") || res.equals("double")) {
                            httpReportHelper.reportRawData("Billing", "Success notify server about purshase json response", jsonObject.toString() + "\n" + purchase.getOriginalJson());

                            // Consuming goes through the hold queue so it does not overlap other
                            // billing jobs; holdBillingHelperForAsynch posts to the main looper
                            // itself, so calling it from this thread is allowed.
                            holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
                                @Override
                                public void execute(final DelegateData<Void> onDoneHold) {
                                    billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                                            httpReportHelper.reportRawData("Billing", "Success notify server about purshase Consumed", purchase.getOriginalJson());
                                            onDoneHold.execute(null);
                                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onDone.execute(true);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        } else {
                            httpReportHelper.reportRawData("Billing", "Error notify server about purshase json response", jsonObject.toString() + "\n" + purchase.getOriginalJson());

                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    onDone.execute(false);
                                }
                            });
                        }
                    } else {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                onDone.execute(false);
                            }
                        });
                        httpReportHelper.reportRawData("Billing", "Error in notify server about purshase Server error jsonObject is null", purchase.getOriginalJson());
                    }
                } catch (Exception e) {
                    Log.e("LASTLIMIT", "payment error", e);
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            onDone.execute(false);
                        }
                    });
                    httpReportHelper.reportRawData("Billing", "Error in notify server about purshase global exception", e.toString() + "\n" + purchase.getOriginalJson());
                }
            }
        }, "payment_thread")).start();
    }

    public int getNativePaymentsRublsPerCrys() {
        return 1429;
    }

    /**
     * Stores the login first, so that the report and the unconsumed-purchase check that follow
     * both use the new user.
     */
    public void userLogined(String name) {
        currentLogin = name;
        httpReportHelper.reportRawData("Authorization", "User logined", getUserLogin());
        notifyServerAboutUnreachedPayments();
    }

    public void userUnlogined() {
        // Clears the login before reporting, so the report records an empty login.
        currentLogin = null;
        httpReportHelper.reportRawData("Authorization", "User unlogined", getUserLogin());
    }

    /**
     * Touch slop from ViewConfiguration in physical pixels, divided by the screen scale: a slop of
     * 24 px at scale 3 gives 8.
     */
    public int getAllowedTouchLuft() {
        return (int) (ViewConfiguration.get(LastLimitActivity.instance).getScaledTouchSlop() / LastLimitActivity.instance.getScreenScale());
    }

    public String getPlatformName(){
        return "ANDROID";
    }

    public boolean isTransporant(Image image, int px, int py){
        return image.isTransporant(px, py);
    }

    /**
     * Must be called from inside the thread's own run(), because setThreadPriority with one
     * argument changes the calling thread; a failure is only printed.
     */
    public static void makeThreadBackgroundInRun() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These return the thread they are given unchanged; priority is set only through
     * makeThreadBackgroundInRun.
     */
    public static Thread makeThreadBackgroundWithDrawing(Thread thread){
        return thread;
    }

    public static Thread makeThreadBackground(Thread thread){
        return thread;
    }

    public static Thread makeThreadRearmostBackground(Thread thread){
        return thread;
    }

    /**
     * A leading '/' is removed, so "/a/b" and "a/b" open the same asset. A missing asset returns
     * null. name must not be empty: charAt(0) would then throw StringIndexOutOfBoundsException,
     * which the IOException handler does not catch.
     */
    public static InputStream getResourceAsStream(String name) {
        InputStream stream = null;

        try {
            if (name.charAt(0) == '/')
                name = name.substring(1);

            stream = LastLimitActivity.instance.getAssets().open(name);
        } catch (IOException e) {

        }
        return stream;
    }

    /**
     * Sets the white pixel used for the image by hand, as the atlas builder does for its 3x3
     * patch; the coordinates are cast to short.
     */
    public void setWhitePixelForImage(Image image, int whitePixelCoordX, int whitePixelCoordY) {
        image.commonPart.palleteZoneX = (short) whitePixelCoordX;
        image.commonPart.palleteZoneY = (short) whitePixelCoordY;
    }

    public boolean canQuitApplication() {
        return true;
    }

    public boolean hasNativeAuthSystem() {
        return true;
    }

    /**
     * Gets the account id and then the auth token on the main looper and adds "android:" in front
     * of each: an id "123" and token "t" give ("android:123", "android:t"). If either one is null,
     * the listener gets (null, null).
     */
    public void getNativeAuthData(final FrameWorkEventsListener eventsListener) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                FrameWorkAuth.instance.getAccountId(new DelegateData<String>() {
                    @Override
                    public void execute(String data) {
                        if (data == null) {
                            eventsListener.onNativeAuthData(null, null);
                        } else {
                            final String accountId = "android:" + data;
                            FrameWorkAuth.instance.getAuthToken(new DelegateData<String>() {
                                @Override
                                public void execute(String data) {
                                    if (data == null) {
                                        eventsListener.onNativeAuthData(null, null);
                                    } else {
                                        eventsListener.onNativeAuthData(accountId, "android:" + data);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }


    @Override
    public String getUserLogin() {
        return currentLogin == null ? "" : currentLogin;
    }

    @Override
    public String getInstallationId() {
        return LastLimitActivity.instance.installationId;
    }

    public int getSafeAreaPaddingTopPx() {
        return 0;
    }

    public int getSafeAreaPaddingBottomPx() {
        return 0;
    }

    public int getSafeAreaPaddingLeftPx() {
        return 0;
    }

    public int getSafeAreaPaddingRightPx() {
        return 0;
    }

    @Override
    public boolean isHttpsOnly() {
        return LastLimitActivity.instance.isInstantApp();
    }

    /**
     * Only the language part of the default locale, in lower case, for example "en" for English
     * (US).
     */
    public String getCurrentNativeLocale() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }
}
