/*
 * Glide target that gets artwork scaled to 192 by 192 pixels, sets it as the large icon of the
 * current notification builder, and asks the service to post the notification again. setBuilder
 * lets one target follow a replacement builder.
 */
package com.sollalia.audio;

import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sollalia.audio.triton.TritonPlayerService;

public final class ArtworkTarget extends SimpleTarget<Bitmap> {
    private final TritonPlayerService service;
    private NotificationCompat.Builder builder;

    public ArtworkTarget(TritonPlayerService service) {
        this(service, null);
    }

    public ArtworkTarget(TritonPlayerService service, NotificationCompat.Builder builder) {
        super(192, 192);
        this.service = service;
        this.builder = builder;
    }

    public final void setBuilder(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        NotificationCompat.Builder current = builder;
        // Without a builder the loaded bitmap is dropped and no notification is posted.
        if (current == null) {
            return;
        }
        current.setLargeIcon(resource);
        service.postNotification();
    }
}
