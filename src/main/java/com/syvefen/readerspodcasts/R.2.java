package com.syvefen.readerspodcasts;

/**
 * Identifiants des ressources — chaînes, dessins, icônes, mises en page,
 * styles.
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_forward_10 = 0x7f040006;
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        public static int ic_note = 0x7f040009;
        public static int ic_replay_5 = 0x7f04000a;
        public static int ic_stop = 0x7f04000b;
        private drawable() {}
    }

    public static final class id {
        public static int widget_body = 0x7f05005d;
        public static int widget_play = 0x7f05005e;
        public static int widget_root = 0x7f05005f;
        public static int widget_sub = 0x7f050060;
        public static int widget_timer = 0x7f050061;
        public static int widget_title = 0x7f050062;
        private id() {}
    }

    public static final class layout {
        public static int widget_last = 0x7f07001a;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }

    public static final class plurals {
        public static int episodes_n = 0x7f090000;
        public static int feeds_added = 0x7f090001;
        public static int older_added = 0x7f090002;
        public static int shelf_sent = 0x7f090003;
        public static int shelf_waiting = 0x7f090004;
        private plurals() {}
    }

    public static final class string {
        public static int about = 0x7f0a0000;
        public static int action_cancel = 0x7f0a0001;
        public static int action_ok = 0x7f0a0002;
        public static int action_start = 0x7f0a0003;
        public static int add_feed = 0x7f0a0004;
        public static int add_feed_hint = 0x7f0a0005;
        public static int add_field_hint = 0x7f0a0006;
        public static int add_hint = 0x7f0a0007;
        public static int add_title = 0x7f0a0008;
        public static int adding_feed = 0x7f0a0009;
        public static int already_followed = 0x7f0a000a;
        public static int app_name = 0x7f0a000c;
        public static int auto_download = 0x7f0a000d;
        public static int auto_download_off = 0x7f0a000e;
        public static int auto_download_on = 0x7f0a000f;
        public static int auto_refresh = 0x7f0a0010;
        public static int back5 = 0x7f0a0011;
        public static int begun = 0x7f0a0012;
        public static int cant_open = 0x7f0a001a;
        public static int catalogue_nothing = 0x7f0a001b;
        public static int catalogue_offline = 0x7f0a001c;
        public static int catalogue_one_failed = 0x7f0a001d;
        public static int catalogue_searching = 0x7f0a001e;
        public static int catalogue_source = 0x7f0a001f;
        public static int channel_downloads = 0x7f0a0020;
        public static int channel_transcription = 0x7f0a0021;
        public static int chapters = 0x7f0a0022;
        public static int chapters_of = 0x7f0a0023;
        public static int colours = 0x7f0a0026;
        public static int copied = 0x7f0a0027;
        public static int delete_when_played = 0x7f0a002b;
        public static int delete_when_played_hint = 0x7f0a002c;
        public static int download = 0x7f0a002d;
        public static int download_waiting = 0x7f0a002e;
        public static int downloading = 0x7f0a002f;
        public static int downloading_with_queue = 0x7f0a0030;
        public static int duration_h = 0x7f0a0032;
        public static int duration_min = 0x7f0a0033;
        public static int duration_s = 0x7f0a0034;
        public static int empty_downloaded = 0x7f0a0035;
        public static int empty_favourites = 0x7f0a0036;
        public static int empty_feed = 0x7f0a0037;
        public static int empty_no_feeds = 0x7f0a0038;
        public static int error_cannot_create = 0x7f0a0039;
        public static int error_download = 0x7f0a003a;
        public static int error_download_cut = 0x7f0a003b;
        public static int error_download_http = 0x7f0a003c;
        public static int error_no_audio = 0x7f0a004e;
        public static int error_no_channel_page = 0x7f0a004f;
        public static int error_no_space = 0x7f0a0050;
        public static int error_older = 0x7f0a0051;
        public static int error_refresh = 0x7f0a0052;
        public static int error_server_http = 0x7f0a0053;
        public static int error_transcription = 0x7f0a0054;
        public static int error_translation = 0x7f0a0055;
        public static int error_ytdlp_nothing = 0x7f0a0056;
        public static int error_ytdlp_update = 0x7f0a0057;
        public static int exchange_hint = 0x7f0a0058;
        public static int export_opml = 0x7f0a0062;
        public static int export_saved = 0x7f0a0063;
        public static int export_settings = 0x7f0a0064;
        public static int feed_failed = 0x7f0a0065;
        public static int feeds_added_partly = 0x7f0a0066;
        public static int font = 0x7f0a0067;
        public static int fwd10 = 0x7f0a0068;
        public static int go_to_feed = 0x7f0a0069;
        public static int haptics = 0x7f0a006a;
        public static int hide_short = 0x7f0a006b;
        public static int hide_short_hint = 0x7f0a006c;
        public static int import_opml = 0x7f0a006d;
        public static int import_settings = 0x7f0a006e;
        public static int kept_in_list = 0x7f0a0071;
        public static int language = 0x7f0a0072;
        public static int language_auto = 0x7f0a0073;
        public static int language_last_time = 0x7f0a0074;
        public static int language_to_choose = 0x7f0a0075;
        public static int left_to_hear = 0x7f0a0076;
        public static int load_older = 0x7f0a0077;
        public static int load_older_hint = 0x7f0a0078;
        public static int loading_older = 0x7f0a0079;
        public static int mark_played = 0x7f0a007a;
        public static int mark_unplayed = 0x7f0a007b;
        public static int model_not_here = 0x7f0a0082;
        public static int model_not_yet = 0x7f0a0083;
        public static int no_text_yet = 0x7f0a0085;
        public static int nothing_older = 0x7f0a0087;
        public static int off = 0x7f0a0088;
        public static int offline = 0x7f0a0089;
        public static int on = 0x7f0a008a;
        public static int on_the_phone = 0x7f0a008b;
        public static int open_transcript = 0x7f0a008c;
        public static int opens_on = 0x7f0a008d;
        public static int opml_all_known = 0x7f0a008e;
        public static int opml_empty = 0x7f0a008f;
        public static int phase_model = 0x7f0a0090;
        public static int phase_save = 0x7f0a0091;
        public static int phase_transcribe = 0x7f0a0092;
        public static int phase_translate = 0x7f0a0093;
        public static int phase_waiting = 0x7f0a0094;
        public static int play = 0x7f0a0095;
        public static int played = 0x7f0a0096;
        public static int preparing_ytdlp = 0x7f0a0097;
        public static int pull_to_refresh = 0x7f0a0098;
        public static int quality_high = 0x7f0a0099;
        public static int quality_high_hint = 0x7f0a009a;
        public static int quality_normal = 0x7f0a009b;
        public static int read_on = 0x7f0a009e;
        public static int read_text = 0x7f0a009f;
        public static int read_text_hint = 0x7f0a00a0;
        public static int reading_feeds = 0x7f0a00a1;
        public static int recommended = 0x7f0a00a2;
        public static int refresh = 0x7f0a00a3;
        public static int refreshing_n = 0x7f0a00a4;
        public static int release_to_refresh = 0x7f0a00a5;
        public static int remove_from_phone = 0x7f0a00a6;
        public static int search = 0x7f0a00a7;
        public static int search_hint = 0x7f0a00a8;
        public static int search_nothing = 0x7f0a00a9;
        public static int season_n = 0x7f0a00aa;
        public static int season_none = 0x7f0a00ab;
        public static int setting_line = 0x7f0a00ad;
        public static int settings = 0x7f0a00ae;
        public static int settings_imported = 0x7f0a00af;
        public static int settings_unreadable = 0x7f0a00b0;
        public static int share_episode = 0x7f0a00b1;
        public static int share_export = 0x7f0a00b2;
        public static int share_target = 0x7f0a00b3;
        public static int share_transcript = 0x7f0a00b4;
        public static int shelf_failed = 0x7f0a00b5;
        public static int shelf_hint = 0x7f0a00b6;
        public static int shelf_import = 0x7f0a00b7;
        public static int shelf_imported = 0x7f0a00b8;
        public static int shelf_not_credentials = 0x7f0a00b9;
        public static int shelf_nothing = 0x7f0a00ba;
        public static int shelf_password = 0x7f0a00bb;
        public static int shelf_refused = 0x7f0a00bc;
        public static int shelf_send = 0x7f0a00bd;
        public static int shelf_url = 0x7f0a00be;
        public static int shelf_username = 0x7f0a00bf;
        public static int size_mb = 0x7f0a00c0;
        public static int speed = 0x7f0a00c1;
        public static int star = 0x7f0a00c2;
        public static int still = 0x7f0a00c7;
        public static int stop = 0x7f0a00c8;
        public static int stop_download = 0x7f0a00c9;
        public static int stop_transcription = 0x7f0a00ca;
        public static int streaming_hint = 0x7f0a00cb;
        public static int subscribe = 0x7f0a00cc;
        public static int subscribe_address = 0x7f0a00cd;
        public static int subscribed = 0x7f0a00ce;
        public static int text_size = 0x7f0a00d2;
        public static int theme_dark = 0x7f0a00d3;
        public static int theme_light = 0x7f0a00d4;
        public static int today = 0x7f0a00d5;
        public static int transcribe = 0x7f0a00d8;
        public static int transcribe_again = 0x7f0a00d9;
        public static int transcribe_hint = 0x7f0a00da;
        public static int transcribe_needs_file = 0x7f0a00db;
        public static int transcript_gone = 0x7f0a00dc;
        public static int transcript_saved = 0x7f0a00dd;
        public static int transcript_word = 0x7f0a00de;
        public static int translate_hint = 0x7f0a00df;
        public static int translate_into = 0x7f0a00e0;
        public static int translate_needs_memory = 0x7f0a00e1;
        public static int translation = 0x7f0a00e2;
        public static int unheard_n = 0x7f0a00e3;
        public static int unstar = 0x7f0a00e4;
        public static int unsubscribe = 0x7f0a00e5;
        public static int update_ytdlp = 0x7f0a00e6;
        public static int update_ytdlp_hint = 0x7f0a00e7;
        public static int updating_ytdlp = 0x7f0a00e8;
        public static int view_channels = 0x7f0a00e9;
        public static int view_downloaded = 0x7f0a00ea;
        public static int view_episodes = 0x7f0a00eb;
        public static int view_favourites = 0x7f0a00ec;
        public static int widget_desc = 0x7f0a00ed;
        public static int widget_empty = 0x7f0a00ee;
        public static int widget_name = 0x7f0a00ef;
        public static int wifi_only = 0x7f0a00f0;
        public static int wifi_only_waiting = 0x7f0a00f1;
        public static int write_failed = 0x7f0a00f2;
        public static int yesterday = 0x7f0a00f3;
        public static int youtube_downloads_first = 0x7f0a00f4;
        public static int youtube_no_channel = 0x7f0a00f5;
        public static int youtube_not_here = 0x7f0a00f6;
        public static int ytdlp_current = 0x7f0a00f7;
        public static int ytdlp_updated = 0x7f0a00f8;
        private string() {}
    }

    public static final class style {
        public static int Theme_ReadersPodcasts = 0x7f0b000d;
        private style() {}
    }

    public static final class xml {
        public static int exports_paths = 0x7f0d0000;
        public static int widget_last_info = 0x7f0d0001;
        private xml() {}
    }
}
