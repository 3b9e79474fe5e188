/*
 * Makes Glide generate its API under the name GlideImageLoader and adds an
 * ApplicationInfo-to-Drawable path. Two registered steps run in sequence: a UnitModelLoader passes
 * the ApplicationInfo through unchanged as its own data, and a ResourceDecoder then asks the
 * PackageManager for that app's icon.
 */
package com.melmemex.sender.glide_modules;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's generated API, GlideImageLoader, and lets it load an ApplicationInfo as that app's
 * icon.
 */
@GlideModule(glideName = "GlideImageLoader")
public class AppGlideImageModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Fetched once here and captured by the decoder for every load.
        final PackageManager packageManager = context.getPackageManager();
        // The model becomes its own data, so nothing is fetched before decode.
        registry.append(ApplicationInfo.class, ApplicationInfo.class, UnitModelLoader.Factory.<ApplicationInfo>getInstance());
        registry.append(ApplicationInfo.class, Drawable.class, new ResourceDecoder<ApplicationInfo, Drawable>() {
            @Override
            public boolean handles(@NonNull ApplicationInfo source, @NonNull Options options) {
                // Accepts every ApplicationInfo, whatever the options.
                return true;
            }

            @Override
            public Resource<Drawable> decode(@NonNull ApplicationInfo source, int width, int height, @NonNull Options options) {
                // width and height are ignored; the icon comes at whatever size the PackageManager
                // gives.
                return new SimpleResource<>(packageManager.getApplicationIcon(source));
            }
        });
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With false, Glide skips modules declared in the manifest, so only annotated modules
        // apply.
        return false;
    }
}
