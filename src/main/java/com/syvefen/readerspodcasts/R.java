package com.syvefen.readerspodcasts;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_forward_10 = 2130968582;

    public static int ic_launcher_background = 2130968583;

    public static int ic_launcher_foreground = 2130968584;

    public static int ic_note = 2130968585;

    public static int ic_replay_5 = 2130968586;

    public static int ic_stop = 2130968587;
  }

  public static final class id {
    private id() {}

    public static int widget_body = 2131034205;

    public static int widget_play = 2131034206;

    public static int widget_root = 2131034207;

    public static int widget_sub = 2131034208;

    public static int widget_timer = 2131034209;

    public static int widget_title = 2131034210;
  }

  public static final class layout {
    private layout() {}

    public static int widget_last = 2131165210;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
  }

  public static final class plurals {
    private plurals() {}

    public static int episodes_n = 2131296256;

    public static int feeds_added = 2131296257;

    public static int older_added = 2131296258;

    public static int shelf_sent = 2131296259;

    public static int shelf_waiting = 2131296260;
  }

  public static final class string {
    private string() {}

    public static int about = 2131361792;

    public static int action_cancel = 2131361793;

    public static int action_ok = 2131361794;

    public static int action_start = 2131361795;

    public static int add_feed = 2131361796;

    public static int add_feed_hint = 2131361797;

    public static int add_field_hint = 2131361798;

    public static int add_hint = 2131361799;

    public static int add_title = 2131361800;

    public static int adding_feed = 2131361801;

    public static int already_followed = 2131361802;

    public static int app_name = 2131361804;

    public static int auto_download = 2131361805;

    public static int auto_download_off = 2131361806;

    public static int auto_download_on = 2131361807;

    public static int auto_refresh = 2131361808;

    public static int back5 = 2131361809;

    public static int begun = 2131361810;

    public static int cant_open = 2131361818;

    public static int catalogue_nothing = 2131361819;

    public static int catalogue_offline = 2131361820;

    public static int catalogue_one_failed = 2131361821;

    public static int catalogue_searching = 2131361822;

    public static int catalogue_source = 2131361823;

    public static int channel_downloads = 2131361824;

    public static int channel_settings = 2131361825;

    public static int channel_transcription = 2131361826;

    public static int chapters = 2131361827;

    public static int chapters_of = 2131361828;

    public static int colours = 2131361831;

    public static int copied = 2131361832;

    public static int delete_when_played = 2131361836;

    public static int delete_when_played_hint = 2131361837;

    public static int download = 2131361838;

    public static int download_waiting = 2131361839;

    public static int downloading = 2131361840;

    public static int downloading_with_queue = 2131361841;

    public static int duration_h = 2131361843;

    public static int duration_min = 2131361844;

    public static int duration_s = 2131361845;

    public static int empty_downloaded = 2131361846;

    public static int empty_favourites = 2131361847;

    public static int empty_feed = 2131361848;

    public static int empty_no_feeds = 2131361849;

    public static int error_cannot_create = 2131361850;

    public static int error_download = 2131361851;

    public static int error_download_cut = 2131361852;

    public static int error_download_http = 2131361853;

    public static int error_no_audio = 2131361871;

    public static int error_no_channel_page = 2131361872;

    public static int error_no_space = 2131361873;

    public static int error_older = 2131361874;

    public static int error_refresh = 2131361875;

    public static int error_server_http = 2131361876;

    public static int error_transcription = 2131361877;

    public static int error_translation = 2131361878;

    public static int error_ytdlp_nothing = 2131361879;

    public static int error_ytdlp_update = 2131361880;

    public static int exchange_hint = 2131361881;

    public static int export_opml = 2131361891;

    public static int export_saved = 2131361892;

    public static int export_settings = 2131361893;

    public static int feed_failed = 2131361894;

    public static int feeds_added_partly = 2131361895;

    public static int font = 2131361896;

    public static int fwd10 = 2131361897;

    public static int fwd30 = 2131361898;

    public static int go_back = 2131361899;

    public static int go_to_feed = 2131361900;

    public static int haptics = 2131361901;

    public static int hide_short = 2131361902;

    public static int hide_short_hint = 2131361903;

    public static int import_opml = 2131361904;

    public static int import_settings = 2131361905;

    public static int kept_in_list = 2131361908;

    public static int language = 2131361909;

    public static int language_auto = 2131361910;

    public static int language_doubt = 2131361911;

    public static int language_heard = 2131361912;

    public static int language_last_time = 2131361913;

    public static int language_named = 2131361914;

    public static int language_to_choose = 2131361921;

    public static int left_to_hear = 2131361915;

    public static int load_older = 2131361916;

    public static int load_older_hint = 2131361917;

    public static int loading_older = 2131361918;

    public static int mark_played = 2131361919;

    public static int mark_unplayed = 2131361920;

    public static int model_not_here = 2131361927;

    public static int model_not_yet = 2131361928;

    public static int next_chapter = 2131361930;

    public static int no_text_yet = 2131361931;

    public static int nothing_older = 2131361933;

    public static int off = 2131361934;

    public static int offline = 2131361935;

    public static int on = 2131361936;

    public static int on_the_phone = 2131361937;

    public static int open_transcript = 2131361938;

    public static int opens_on = 2131361939;

    public static int opml_all_known = 2131361940;

    public static int opml_empty = 2131361941;

    public static int phase_language = 2131361942;

    public static int phase_model = 2131361943;

    public static int phase_save = 2131361944;

    public static int phase_transcribe = 2131361945;

    public static int phase_translate = 2131361946;

    public static int phase_waiting = 2131361947;

    public static int play = 2131361948;

    public static int played = 2131361949;

    public static int preparing_ytdlp = 2131361950;

    public static int preview_latest = 2131361951;

    public static int preview_no_description = 2131361952;

    public static int preview_no_episodes = 2131361953;

    public static int preview_open = 2131361954;

    public static int preview_title = 2131361955;

    public static int pull_to_refresh = 2131361956;

    public static int quality_high = 2131361957;

    public static int quality_high_hint = 2131361958;

    public static int quality_normal = 2131361959;

    public static int read_on = 2131361962;

    public static int read_text = 2131361963;

    public static int read_text_hint = 2131361964;

    public static int read_transcript = 2131361965;

    public static int read_transcript_hint = 2131361966;

    public static int reading_feeds = 2131361967;

    public static int recommended = 2131361968;

    public static int refresh = 2131361969;

    public static int refreshing_n = 2131361970;

    public static int release_to_refresh = 2131361971;

    public static int remove_from_phone = 2131361972;

    public static int search = 2131361973;

    public static int search_hint = 2131361974;

    public static int search_nothing = 2131361975;

    public static int season_n = 2131361976;

    public static int season_none = 2131361977;

    public static int sent_to = 2131361978;

    public static int setting_line = 2131361979;

    public static int settings = 2131361980;

    public static int settings_imported = 2131361981;

    public static int settings_unreadable = 2131361982;

    public static int share_episode = 2131361983;

    public static int share_export = 2131361984;

    public static int share_target = 2131361985;

    public static int share_transcript = 2131361986;

    public static int shelf_failed = 2131361987;

    public static int shelf_hint = 2131361988;

    public static int shelf_import = 2131361989;

    public static int shelf_imported = 2131361990;

    public static int shelf_not_credentials = 2131361991;

    public static int shelf_nothing = 2131361992;

    public static int shelf_password = 2131361993;

    public static int shelf_refused = 2131361994;

    public static int shelf_send = 2131361995;

    public static int shelf_url = 2131361996;

    public static int shelf_username = 2131361997;

    public static int size_mb = 2131361998;

    public static int skip_end = 2131361999;

    public static int skip_end_hint = 2131362000;

    public static int skip_other = 2131362001;

    public static int skip_seconds = 2131362002;

    public static int skip_sponsors = 2131362003;

    public static int skip_sponsors_hint = 2131362004;

    public static int skip_start = 2131362005;

    public static int skip_start_hint = 2131362006;

    public static int skipped_interaction = 2131362007;

    public static int skipped_selfpromo = 2131362008;

    public static int skipped_sponsor = 2131362009;

    public static int speed = 2131362010;

    public static int st_wrong_login = 2131362012;

    public static int star = 2131362011;

    public static int still = 2131362016;

    public static int stop = 2131362017;

    public static int stop_download = 2131362018;

    public static int stop_transcription = 2131362019;

    public static int stopped_by_system = 2131362020;

    public static int streaming_hint = 2131362021;

    public static int subscribe = 2131362022;

    public static int subscribe_address = 2131362023;

    public static int subscribed = 2131362024;

    public static int text_size = 2131362028;

    public static int theme_coquette = 2131362029;

    public static int theme_dark = 2131362030;

    public static int theme_lavande = 2131362031;

    public static int theme_light = 2131362032;

    public static int theme_militante = 2131362033;

    public static int theme_nature = 2131362034;

    public static int theme_nordique = 2131362035;

    public static int theme_sauge = 2131362036;

    public static int theme_system = 2131362037;

    public static int theme_terracotta = 2131362038;

    public static int theme_torride = 2131362039;

    public static int today = 2131362040;

    public static int transcribe = 2131362043;

    public static int transcribe_again = 2131362044;

    public static int transcribe_hint = 2131362045;

    public static int transcribe_lang = 2131362046;

    public static int transcribe_needs_file = 2131362047;

    public static int transcript_gone = 2131362048;

    public static int transcript_saved = 2131362049;

    public static int transcript_word = 2131362050;

    public static int translate_hint = 2131362051;

    public static int translate_into = 2131362052;

    public static int translate_needs_memory = 2131362053;

    public static int translation = 2131362054;

    public static int unheard_n = 2131362055;

    public static int unstar = 2131362056;

    public static int unsubscribe = 2131362057;

    public static int up_to_date = 2131362042;

    public static int update_ytdlp = 2131362058;

    public static int update_ytdlp_hint = 2131362059;

    public static int updating_ytdlp = 2131362060;

    public static int view_channels = 2131362061;

    public static int view_downloaded = 2131362062;

    public static int view_episodes = 2131362063;

    public static int view_favourites = 2131362064;

    public static int widget_desc = 2131362065;

    public static int widget_empty = 2131362066;

    public static int widget_name = 2131362067;

    public static int wifi_only = 2131362068;

    public static int wifi_only_waiting = 2131362069;

    public static int write_failed = 2131362070;

    public static int yesterday = 2131362071;

    public static int youtube_downloads_first = 2131362072;

    public static int youtube_no_channel = 2131362073;

    public static int youtube_not_here = 2131362074;

    public static int ytdlp_current = 2131362075;

    public static int ytdlp_updated = 2131362076;
  }

  public static final class style {
    private style() {}

    public static int Theme_ReadersPodcasts = 2131427341;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131558400;

    public static int data_extraction_rules = 2131558401;

    public static int exports_paths = 2131558402;

    public static int widget_last_info = 2131558403;
  }
}
