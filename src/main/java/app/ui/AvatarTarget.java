/*
 * Receives a bitmap that Glide has loaded and routes it by kind. Kind 0 stores the bitmap on a
 * group-creation screen and loads the picked image again into its avatar view. Any other kind
 * applies the bitmap to an image record and notifies the render request's listener. The owner and
 * request slots are cast per kind, so a target built with arguments that don't match its kind
 * fails with ClassCastException when the resource arrives.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import org.thoughtcrime.securesms.GroupCreateActivity;

import app.imageeditor.ImageRecord;
import editing.RenderRequest;

public final class AvatarTarget extends com.bumptech.glide.request.target.CustomTarget<Object> {
    /**
     * Selects the branch in both callbacks: 0 is the group-avatar case, and every other value is
     * the image-record case.
     */
    public final int kind;
    public final Object owner;
    public final Object request;

    public AvatarTarget(int kind, Object owner, Object request) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }

    private final void clearDrawable(Drawable drawable) {}

    @Override
    public final void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition<? super Object> transition) {
        switch (kind) {
            case 0: {
                Bitmap bitmap = (Bitmap) resource;
                GroupCreateActivity activity = (GroupCreateActivity) owner;
                Uri uri = (Uri) request;
                activity.avatarBitmap = bitmap;
                activity.avatarChanged = true;
                activity.imageSet = true;
                activity.avatarPlaceholder.setVisibility(View.GONE);
                // Loads the same uri again at 512 by 512 pixels, center-cropped and rounded with a
                // radius of Math.round(61.44F) = 61 pixels. DiskCacheStrategy.NONE means this load
                // neither reads from nor writes to Glide's disk cache.
                com.bumptech.glide.Glide.get(activity).getRequestManagerRetriever().get(activity).load(uri).override(512, 512)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(Math.round(61.44F))).dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(activity.avatarView);
                break;
            }
            default: {
                Bitmap bitmap = (Bitmap) resource;
                ImageRecord record = (ImageRecord) owner;
                RenderRequest renderRequest = (RenderRequest) request;
                record.applyBitmap(renderRequest, bitmap);
                renderRequest.listener.onChanged();
                break;
            }
        }
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
        switch (kind) {
            case 0:
                break;
            default:
                ((ImageRecord) owner).target = null;
                break;
        }
    }
}
