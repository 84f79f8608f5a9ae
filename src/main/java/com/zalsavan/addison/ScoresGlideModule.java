package com.zalsavan.addison;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Has Glide's annotation processor generate the app's ScoresGlide and GlideRequests.
 */
@GlideModule(glideName = "ScoresGlide")
public class ScoresGlideModule extends AppGlideModule {
}
