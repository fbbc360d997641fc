/*
 * Gathers string resource ids under fixed names in the nested StringIds class, with each constant
 * copying the R.string field of the same name. The values are int ids, not text, so reading the
 * strings still needs a lookup such as Context.getString. Callers can name
 * ResourceIds.StringIds.csds_url, for example, to reach the same id as the matching R.string
 * field.
 */
package com.evdedex.resources;

/**
 * Declared final, so it cannot be subclassed; it has no instance members, only the nested
 * constants class.
 */
public final class ResourceIds {

    /**
     * Static nested class, so its fields are reached as ResourceIds.StringIds.name without any
     * ResourceIds instance.
     */
    public static final class StringIds {

        /**
         * Each constant must share its name with an existing string resource, so renaming or
         * removing a resource means changing the matching line here too.
         */
        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public static final int abc_capital_off = R.string.abc_capital_off;
        public static final int abc_capital_on = R.string.abc_capital_on;
        public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
        public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
        public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
        public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
        public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
        public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
        public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
        public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
        public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
        public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
        public static final int abc_search_hint = R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        public static final int search_menu_title = R.string.search_menu_title;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

        /**
         * These ids point at URL and notification-channel strings; the text itself lives in the
         * resources, and only the ids are held here.
         */
        public static final int get_engagement_url = R.string.get_engagement_url;
        public static final int push_notification_channel_id = R.string.push_notification_channel_id;
        public static final int push_notification_channel_name = R.string.push_notification_channel_name;
        public static final int foreground_service_notification_channel_id = R.string.foreground_service_notification_channel_id;
        public static final int foreground_service_notification_channel_name = R.string.foreground_service_notification_channel_name;
        /**
         * csds_qa_url and csds_url are separate ids; this class holds both and does not pick
         * between them.
         */
        public static final int csds_qa_url = R.string.csds_qa_url;
        public static final int csds_url = R.string.csds_url;

        /**
         * Mask character and masking regex come in pairs, one pair for client-only and one for
         * real-time masking, each with a matching lp_system_message id below.
         */
        public static final int client_only_mask_character = R.string.client_only_mask_character;
        public static final int client_only_masking_regex = R.string.client_only_masking_regex;
        public static final int real_time_mask_character = R.string.real_time_mask_character;
        public static final int real_time_masking_regex = R.string.real_time_masking_regex;
        public static final int lp_system_message_client_only_masked = R.string.lp_system_message_client_only_masked;
        public static final int lp_system_message_real_time_masked = R.string.lp_system_message_real_time_masked;


        /**
         * A qa and a non-qa domain id, paired the same way as the two csds ids above.
         */
        public static final int lptag_domain = R.string.lptag_domain;
        public static final int lptag_qa_domain = R.string.lptag_qa_domain;

        /**
         * The last id in StringIds; a new resource needs its own line with the same name as in
         * R.string.
         */
        public static final int send_sde_url = R.string.send_sde_url;

    }

}
