package com.evdedex.infra.res;

import com.evdedex.resources.R;

/** The SDK's feature switches, as boolean resources that the host app may override. */
public final class FeatureResources {

    public static final class FeatureFlags {
        /**
         * These are ids of bool resources. Read them with getResources().getBoolean, which picks
         * up a host app's override.
         */
        public static final int enable_file_Sharing = R.bool.enable_file_Sharing;
        public static final int enable_markdown_hyperlink = R.bool.enable_markdown_hyperlink;
        public static final int lp_enable_voice_video_call = R.bool.lp_enable_voice_video_call;
    }
}
