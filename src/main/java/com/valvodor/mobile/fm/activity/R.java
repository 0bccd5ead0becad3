package com.valvodor.mobile.fm.activity;

public final class R
{

	static public final class styleable
	{
		public static final int[] LyricView2 = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};
		public static final int[] main_gallery = {0x0101004c};
		public static final int LyricView2_errorMessage = 3;
		public static final int LyricView2_focusLineColor = 0;
		public static final int LyricView2_otherLineColor = 1;
		public static final int LyricView2_textSize = 2;
		public static final int main_gallery_android_galleryItemBackground = 0;

		public styleable() {
		}
	}


	static public final class xml
	{
		static public final int widget_provider = 0x7f050000;
		static public final int widget_provider_large = 0x7f050001;

		public xml() {
		}
	}


	static public final class style
	{
		static public final int ActivityAlphaBackground = 0x7f0b001d;
		static public final int LastFMButton_Ban = 0x7f0b0021;
		static public final int LastFMButton_Love = 0x7f0b0020;
		static public final int LastFMButton_Skip = 0x7f0b0023;
		static public final int LastFMButton_Stop = 0x7f0b0022;
		static public final int Theme_ImageBox = 0x7f0b001e;
		static public final int Theme_Toast = 0x7f0b001f;
		static public final int artist_name = 0x7f0b0003;
		static public final int button = 0x7f0b0001;
		static public final int channel_fm_bar = 0x7f0b0019;
		static public final int listView_item = 0x7f0b001a;
		static public final int login = 0x7f0b0000;
		static public final int lyric = 0x7f0b0007;
		static public final int lyric_album_name = 0x7f0b000a;
		static public final int lyric_artist_name = 0x7f0b000b;
		static public final int lyric_music_name = 0x7f0b0009;
		static public final int music_name = 0x7f0b0002;
		static public final int music_time = 0x7f0b0004;
		static public final int noTitleDialog = 0x7f0b000d;
		static public final int option_right_btn_style = 0x7f0b0010;
		static public final int radio_list = 0x7f0b0005;
		static public final int radio_name = 0x7f0b0006;
		static public final int setting_item_style = 0x7f0b000e;
		static public final int setting_left_btn_style = 0x7f0b0011;
		static public final int setting_left_btn_with_cb_style = 0x7f0b0012;
		static public final int setting_left_tv_style = 0x7f0b000f;
		static public final int setting_long_line = 0x7f0b0014;
		static public final int setting_rightIc = 0x7f0b0015;
		static public final int setting_section_icon_style = 0x7f0b0016;
		static public final int setting_section_style = 0x7f0b0017;
		static public final int setting_section_title_style = 0x7f0b0018;
		static public final int setting_short_line = 0x7f0b0013;
		static public final int top_bar_left_btn = 0x7f0b001c;
		static public final int top_bar_text = 0x7f0b001b;
		static public final int user_guide = 0x7f0b0008;
		static public final int widget_music_name = 0x7f0b000c;

		public style() {
		}
	}


	static public final class string
	{
		static public final int app_name = 0x7f0a0000;
		static public final int back = 0x7f0a0038;
		static public final int button_confirm_login_text = 0x7f0a0004;
		static public final int button_login_text = 0x7f0a0001;
		static public final int button_reg_text = 0x7f0a0031;
		static public final int channels = 0x7f0a0036;
		static public final int current_is_latest_version = 0x7f0a000e;
		static public final int default_channel_name = 0x7f0a0009;
		static public final int err_get_songs = 0x7f0a0016;
		static public final int exit = 0x7f0a0035;
		static public final int login_required_when_like = 0x7f0a0027;
		static public final int login_required_when_share = 0x7f0a0029;
		static public final int logout = 0x7f0a0034;
		static public final int network_disabled_do_not_click_again = 0x7f0a003a;
		static public final int network_disabled_never_click_again = 0x7f0a003b;
		static public final int network_disabled_only_offline_channel = 0x7f0a0039;
		static public final int network_require = 0x7f0a0028;
		static public final int network_required_when_refresh = 0x7f0a002b;
		static public final int network_required_when_share = 0x7f0a002a;
		static public final int new_version_ticker_text = 0x7f0a002c;
		static public final int newversion_info_text = 0x7f0a002d;
		static public final int no_lyric = 0x7f0a002f;
		static public final int notify_login_fail = 0x7f0a000d;
		static public final int notify_login_succ = 0x7f0a000c;
		static public final int notify_logout_succ = 0x7f0a0011;
		static public final int notify_music_banned = 0x7f0a0014;
		static public final int notify_rate_fail = 0x7f0a0013;
		static public final int notify_start_timer = 0x7f0a000b;
		static public final int notify_stop_timer = 0x7f0a000a;
		static public final int notify_unbind_share = 0x7f0a0030;
		static public final int playing = 0x7f0a0032;
		static public final int publish = 0x7f0a0033;
		static public final int radio_auto_close_1 = 0x7f0a0023;
		static public final int radio_auto_close_2 = 0x7f0a0024;
		static public final int radio_camera_button = 0x7f0a001d;
		static public final int radio_camera_button_1 = 0x7f0a001e;
		static public final int radio_enable_start_timer = 0x7f0a0026;
		static public final int radio_enable_stop_timer = 0x7f0a0025;
		static public final int radio_media_button = 0x7f0a0019;
		static public final int radio_media_button_long = 0x7f0a001a;
		static public final int radio_media_button_long_1 = 0x7f0a001b;
		static public final int radio_media_button_long_2 = 0x7f0a001c;
		static public final int radio_shake = 0x7f0a0017;
		static public final int radio_shutdown_on_idle_1 = 0x7f0a0020;
		static public final int radio_shutdown_on_idle_2 = 0x7f0a0021;
		static public final int radio_shutdown_on_idle_3 = 0x7f0a0022;
		static public final int radio_volume_button = 0x7f0a001f;
		static public final int settings = 0x7f0a0037;
		static public final int system_updating = 0x7f0a003c;
		static public final int text_action_fail_due_to_not_login = 0x7f0a002e;
		static public final int text_channel_closing = 0x7f0a0008;
		static public final int text_channel_updating = 0x7f0a0007;
		static public final int text_download_cancel = 0x7f0a0012;
		static public final int text_killed_for_memory = 0x7f0a0015;
		static public final int text_login_email = 0x7f0a0005;
		static public final int text_login_idle = 0x7f0a000f;
		static public final int text_login_ok = 0x7f0a0010;
		static public final int text_login_passwd = 0x7f0a0006;
		static public final int text_shake_accuracy = 0x7f0a0018;
		static public final int warning_filename = 0x7f0a0003;
		static public final int warning_not_open = 0x7f0a0002;

		public string() {
		}
	}


	static public final class menu
	{
		static public final int menu = 0x7f0c0000;

		public menu() {
		}
	}


	static public final class layout
	{
		static public final int about = 0x7f030000;
		static public final int bind_list = 0x7f030001;
		static public final int bind_list_item = 0x7f030002;
		static public final int bind_share = 0x7f030003;
		static public final int channel_fm = 0x7f030004;
		static public final int channel_fm_row_title = 0x7f030005;
		static public final int channel_section_item = 0x7f030006;
		static public final int channels = 0x7f030007;
		static public final int custom_dialog = 0x7f030008;
		static public final int dateslider = 0x7f030009;
		static public final int feedback = 0x7f03000a;
		static public final int help = 0x7f03000b;
		static public final int launch = 0x7f03000c;
		static public final int like_songs = 0x7f03000d;
		static public final int like_songs_item = 0x7f03000e;
		static public final int like_songs_item_index = 0x7f03000f;
		static public final int like_songs_item_tag = 0x7f030010;
		static public final int login = 0x7f030011;
		static public final int login_new = 0x7f030012;
		static public final int music_card_tb = 0x7f030013;
		static public final int player = 0x7f030014;
		static public final int player_bottom = 0x7f030015;
		static public final int player_lyric_item = 0x7f030016;
		static public final int player_mid = 0x7f030017;
		static public final int player_mid_small = 0x7f030018;
		static public final int player_rlist = 0x7f030019;
		static public final int player_rlist_item = 0x7f03001a;
		static public final int player_top = 0x7f03001b;
		static public final int profile = 0x7f03001c;
		static public final int profile_item_userbind = 0x7f03001d;
		static public final int profile_lv_item = 0x7f03001e;
		static public final int reg = 0x7f03001f;
		static public final int scroller = 0x7f030020;
		static public final int setting = 0x7f030021;
		static public final int share = 0x7f030022;
		static public final int toast = 0x7f030023;
		static public final int widget = 0x7f030024;
		static public final int widget_large = 0x7f030025;

		public layout() {
		}
	}


	static public final class id
	{
		static public final int about_author = 0x7f09000f;
		static public final int about_copyRight = 0x7f09000e;
		static public final int about_root = 0x7f09000a;
		static public final int about_title_iv = 0x7f09000b;
		static public final int about_update_btn = 0x7f09000d;
		static public final int about_version_tv = 0x7f09000c;
		static public final int album_layout = 0x7f090072;
		static public final int bind_list_item_logo = 0x7f090012;
		static public final int bind_list_item_name = 0x7f090013;
		static public final int bind_list_item_right_arrow = 0x7f090015;
		static public final int bind_list_item_status = 0x7f090014;
		static public final int bind_list_lv = 0x7f090011;
		static public final int bind_list_root = 0x7f090010;
		static public final int bind_name = 0x7f09008d;
		static public final int bind_root = 0x7f090016;
		static public final int btnChannelLists = 0x7f090083;
		static public final int btnProfile = 0x7f090084;
		static public final int btn_2login = 0x7f090050;
		static public final int buttonHate = 0x7f090064;
		static public final int buttonLogin = 0x7f09004b;
		static public final int buttonSkip = 0x7f090066;
		static public final int button_reg = 0x7f090055;
		static public final int channelItem = 0x7f09008b;
		static public final int channel_artist_btn = 0x7f090023;
		static public final int channel_artist_wait = 0x7f090027;
		static public final int channel_common_btn = 0x7f090024;
		static public final int channel_container = 0x7f090026;
		static public final int channel_fm_lv = 0x7f090018;
		static public final int channel_personal_btn = 0x7f090025;
		static public final int channel_root_view = 0x7f090022;
		static public final int channel_row_title = 0x7f090019;
		static public final int channel_row_title_txt1 = 0x7f09001a;
		static public final int channel_row_title_txt2 = 0x7f09001b;
		static public final int channel_row_title_txt3 = 0x7f09001c;
		static public final int channel_section_item_desc_ic = 0x7f090021;
		static public final int channel_section_item_img = 0x7f09001e;
		static public final int channel_section_item_status_ic = 0x7f090020;
		static public final int channel_section_item_title = 0x7f09001f;
		static public final int channel_section_title = 0x7f09001d;
		static public final int custom_dialog_msg_tv = 0x7f090029;
		static public final int custom_dialog_ok_btn = 0x7f09002a;
		static public final int custome_dialog_cancel_btn = 0x7f09002b;
		static public final int dateSliderCancelButton = 0x7f09002f;
		static public final int dateSliderMainLayout = 0x7f09002c;
		static public final int dateSliderOkButton = 0x7f09002e;
		static public final int dateSlider_dialog_title_tv = 0x7f09002d;
		static public final int editEmail = 0x7f090046;
		static public final int editName = 0x7f090053;
		static public final int editPasswd = 0x7f090048;
		static public final int editRegEmail = 0x7f090051;
		static public final int editRegPasswd = 0x7f090054;
		static public final int feedback_btn = 0x7f090034;
		static public final int feedback_content_et = 0x7f090031;
		static public final int feedback_from_et = 0x7f090033;
		static public final int feedback_root = 0x7f090030;
		static public final int flipper = 0x7f090076;
		static public final int group_list_index_text = 0x7f090041;
		static public final int group_list_item_artist = 0x7f09003f;
		static public final int group_list_item_name = 0x7f09003e;
		static public final int help_pageControl = 0x7f090038;
		static public final int help_r_layout = 0x7f090036;
		static public final int help_root = 0x7f090035;
		static public final int help_scrollViewGroup = 0x7f090037;
		static public final int help_skip_btn = 0x7f090039;
		static public final int image_box_msg = 0x7f090060;
		static public final int img_bind = 0x7f09008c;
		static public final int img_mail = 0x7f090045;
		static public final int img_name = 0x7f090052;
		static public final int img_pass = 0x7f090047;
		static public final int index_item = 0x7f090040;
		static public final int launch_root = 0x7f09003a;
		static public final int layout_music_lyric = 0x7f090074;
		static public final int like_song_list = 0x7f09003c;
		static public final int like_song_root = 0x7f09003b;
		static public final int list_index = 0x7f09003d;
		static public final int list_lyric = 0x7f090077;
		static public final int login_QQLogin = 0x7f09005e;
		static public final int login_QQLogin_btn = 0x7f09004d;
		static public final int login_btn = 0x7f09005a;
		static public final int login_email = 0x7f090057;
		static public final int login_gestures_view = 0x7f090009;
		static public final int login_line = 0x7f09005c;
		static public final int login_line_text = 0x7f09005d;
		static public final int login_linear_login = 0x7f090059;
		static public final int login_pwd = 0x7f090058;
		static public final int login_reg_btn = 0x7f090044;
		static public final int login_root = 0x7f090056;
		static public final int login_sinaWeibo_Login_btn = 0x7f09004e;
		static public final int lyric_item_tv = 0x7f090069;
		static public final int main = 0x7f090042;
		static public final int main_arrow = 0x7f09006c;
		static public final int main_channel_change = 0x7f09006d;
		static public final int main_control_layout = 0x7f090063;
		static public final int main_gallery_layout = 0x7f09006b;
		static public final int main_login = 0x7f090043;
		static public final int main_mid = 0x7f09006a;
		static public final int main_reg = 0x7f09004f;
		static public final int meilelogin = 0x7f090049;
		static public final int menu_channels = 0x7f090006;
		static public final int menu_exit = 0x7f090008;
		static public final int menu_settings = 0x7f090007;
		static public final int music_card_complete_btn = 0x7f090061;
		static public final int music_card_root = 0x7f09005f;
		static public final int otherlogin = 0x7f09004c;
		static public final int player_btn_like = 0x7f090065;
		static public final int player_btn_pause = 0x7f090068;
		static public final int player_btn_recent = 0x7f090002;
		static public final int player_btn_share = 0x7f090067;
		static public final int player_gestures_view = 0x7f090001;
		static public final int player_imageCover = 0x7f090073;
		static public final int player_main = 0x7f090062;
		static public final int player_plist_layout = 0x7f090079;
		static public final int player_rlist_close_btn = 0x7f09007c;
		static public final int player_rlist_item_album_img = 0x7f09007d;
		static public final int player_rlist_item_album_title = 0x7f090080;
		static public final int player_rlist_item_artist = 0x7f09007f;
		static public final int player_rlist_item_like = 0x7f090081;
		static public final int player_rlist_item_title = 0x7f09007e;
		static public final int player_rlist_lv = 0x7f09007a;
		static public final int player_rlist_title = 0x7f09007b;
		static public final int player_root = 0x7f090000;
		static public final int player_top_bar = 0x7f090082;
		static public final int profile_header = 0x7f090086;
		static public final int profile_listen_count = 0x7f090088;
		static public final int profile_logout = 0x7f09008a;
		static public final int profile_name = 0x7f090087;
		static public final int profile_refresh = 0x7f090085;
		static public final int profile_root = 0x7f090003;
		static public final int profile_stat_lv = 0x7f090089;
		static public final int profile_stat_lv_item_count = 0x7f090090;
		static public final int profile_stat_lv_item_name = 0x7f09008f;
		static public final int reg_btn = 0x7f09005b;
		static public final int reg_email = 0x7f090092;
		static public final int reg_name = 0x7f090093;
		static public final int reg_pwd = 0x7f090094;
		static public final int reg_reg_btn = 0x7f090095;
		static public final int reg_root = 0x7f090091;
		static public final int setting_autoExit_btn = 0x7f09009d;
		static public final int setting_autoStart_btn = 0x7f09009b;
		static public final int setting_autoStart_cb = 0x7f09009c;
		static public final int setting_bindList_btn = 0x7f09009e;
		static public final int setting_offline_btn = 0x7f090098;
		static public final int setting_offline_cb = 0x7f090099;
		static public final int setting_play_no_wifi_cb = 0x7f090097;
		static public final int setting_root = 0x7f090096;
		static public final int setting_shake_cb = 0x7f09009a;
		static public final int shareContent_btn_playing = 0x7f090005;
		static public final int shareContent_btn_share = 0x7f090004;
		static public final int share_2bind_btn = 0x7f0900a2;
		static public final int share_bind_icons_layout = 0x7f090032;
		static public final int share_content = 0x7f0900a0;
		static public final int share_root = 0x7f09009f;
		static public final int share_share_btn = 0x7f0900a1;
		static public final int song_track_pb = 0x7f09006f;
		static public final int songtrack = 0x7f090078;
		static public final int textArtist = 0x7f090071;
		static public final int textChannel = 0x7f09006e;
		static public final int textRegister = 0x7f09004a;
		static public final int textTitle = 0x7f090070;
		static public final int textView1 = 0x7f090028;
		static public final int text_view_nolyric = 0x7f090075;
		static public final int toast_msg_tv = 0x7f0900a4;
		static public final int toast_title_tv = 0x7f0900a3;
		static public final int txt_isbind = 0x7f09008e;
		static public final int webview_bind = 0x7f090017;
		static public final int widget_album = 0x7f0900a7;
		static public final int widget_content = 0x7f0900a6;
		static public final int widget_cover = 0x7f0900a5;
		static public final int widget_hate = 0x7f0900ae;
		static public final int widget_hate_gone = 0x7f0900af;
		static public final int widget_love = 0x7f0900b0;
		static public final int widget_love_gone = 0x7f0900b1;
		static public final int widget_music_artist = 0x7f0900a9;
		static public final int widget_music_title = 0x7f0900a8;
		static public final int widget_play = 0x7f0900aa;
		static public final int widget_play_gone = 0x7f0900ab;
		static public final int widget_progress_bar = 0x7f0900ac;
		static public final int widget_skip = 0x7f0900b2;
		static public final int widget_skip_gone = 0x7f0900b3;
		static public final int widget_time = 0x7f0900ad;

		public id() {
		}
	}


	static public final class drawable
	{
		static public final int about_check_update = 0x7f020000;
		static public final int about_check_update_pressed = 0x7f020001;
		static public final int about_title = 0x7f020002;
		static public final int arrow_down = 0x7f020003;
		static public final int arrow_up = 0x7f020004;
		static public final int bg = 0x7f020005;
		static public final int btn_biggreen = 0x7f020006;
		static public final int btn_channel_info = 0x7f020007;
		static public final int btn_complete = 0x7f020008;
		static public final int btn_connect_qq = 0x7f020009;
		static public final int btn_connect_weibo = 0x7f02000a;
		static public final int btn_fm_artist = 0x7f02000b;
		static public final int btn_fm_artist_on = 0x7f02000c;
		static public final int btn_fm_private = 0x7f02000d;
		static public final int btn_fm_private_on = 0x7f02000e;
		static public final int btn_fm_public = 0x7f02000f;
		static public final int btn_fm_public_on = 0x7f020010;
		static public final int btn_hate = 0x7f020011;
		static public final int btn_hate_unable = 0x7f020012;
		static public final int btn_hate_widget = 0x7f020013;
		static public final int btn_jump = 0x7f020014;
		static public final int btn_like_unable = 0x7f020015;
		static public final int btn_login = 0x7f020016;
		static public final int btn_love = 0x7f020017;
		static public final int btn_love_widget = 0x7f020018;
		static public final int btn_next_unable = 0x7f020019;
		static public final int btn_pause = 0x7f02001a;
		static public final int btn_play = 0x7f02001b;
		static public final int btn_player_rlist_close = 0x7f02001c;
		static public final int btn_player_rlist_like = 0x7f02001d;
		static public final int btn_player_rlist_un_like = 0x7f02001e;
		static public final int btn_profile_refresh = 0x7f02001f;
		static public final int btn_rounded = 0x7f020020;
		static public final int btn_share = 0x7f020021;
		static public final int btn_show_rlist = 0x7f020022;
		static public final int btn_skip = 0x7f020023;
		static public final int btn_skip_widget = 0x7f020024;
		static public final int btn_unlove = 0x7f020025;
		static public final int button_hate = 0x7f020026;
		static public final int button_hate_on = 0x7f020027;
		static public final int button_love = 0x7f020028;
		static public final int button_love_on = 0x7f020029;
		static public final int button_menu_1 = 0x7f02002a;
		static public final int button_menu_on = 0x7f02002b;
		static public final int button_skip = 0x7f02002c;
		static public final int button_skip_on = 0x7f02002d;
		static public final int button_unlove = 0x7f02002e;
		static public final int button_unlove_on = 0x7f02002f;
		static public final int cancel_btn = 0x7f020030;
		static public final int channel_artist_wait = 0x7f020031;
		static public final int channel_fm_heart = 0x7f020032;
		static public final int channel_info_normal = 0x7f020033;
		static public final int channel_info_select = 0x7f020034;
		static public final int channel_list_btn = 0x7f020035;
		static public final int channel_new_ic = 0x7f020036;
		static public final int channel_updated_ic = 0x7f020037;
		static public final int channeltabbtns__0000_right_0 = 0x7f020038;
		static public final int channeltabbtns__0001_right_1 = 0x7f020039;
		static public final int channeltabbtns__0002_mid_0 = 0x7f02003a;
		static public final int channeltabbtns__0003_mid_1 = 0x7f02003b;
		static public final int channeltabbtns__0004_left_0 = 0x7f02003c;
		static public final int channeltabbtns__0005_left_1 = 0x7f02003d;
		static public final int count_normal = 0x7f02003e;
		static public final int count_selected = 0x7f02003f;
		static public final int default_album = 0x7f020040;
		static public final int default_begin = 0x7f020041;
		static public final int default_header = 0x7f020042;
		static public final int gradient_box = 0x7f020043;
		static public final int gradient_box_btn = 0x7f020044;
		static public final int guide_begin = 0x7f020045;
		static public final int guide_bg = 0x7f020046;
		static public final int guide_channels = 0x7f020047;
		static public final int guide_gen_music_card = 0x7f020048;
		static public final int guide_ok = 0x7f020049;
		static public final int guide_player = 0x7f02004a;
		static public final int guide_pull = 0x7f02004b;
		static public final int guide_setting = 0x7f02004c;
		static public final int guide_widget = 0x7f02004d;
		static public final int ic_new = 0x7f02004e;
		static public final int ic_recent_play = 0x7f02004f;
		static public final int ic_recent_play_on = 0x7f020050;
		static public final int ic_right_arrow = 0x7f020051;
		static public final int ic_setting = 0x7f020052;
		static public final int ic_share = 0x7f020053;
		static public final int ic_share_on = 0x7f020054;
		static public final int icon = 0x7f020055;
		static public final int icon_status = 0x7f020056;
		static public final int img_box = 0x7f020057;
		static public final int kaixin = 0x7f020058;
		static public final int kaixin_un = 0x7f020059;
		static public final int line = 0x7f02005a;
		static public final int line_light_gray = 0x7f02005b;
		static public final int login_form_bg = 0x7f02005c;
		static public final int login_mail_0 = 0x7f02005d;
		static public final int login_mail_1 = 0x7f02005e;
		static public final int login_name_0 = 0x7f02005f;
		static public final int login_name_1 = 0x7f020060;
		static public final int login_pass_0 = 0x7f020061;
		static public final int login_pass_1 = 0x7f020062;
		static public final int logout_btn = 0x7f020063;
		static public final int lyric_item_selector = 0x7f020064;
		static public final int menu_channel = 0x7f020065;
		static public final int menu_close = 0x7f020066;
		static public final int menu_setting = 0x7f020067;
		static public final int music_card_fanke_01 = 0x7f020068;
		static public final int music_card_taobao_01 = 0x7f020069;
		static public final int music_card_zhenhuan_01 = 0x7f02006a;
		static public final int ok_btn = 0x7f02006b;
		static public final int ok_hand = 0x7f02006c;
		static public final int page_indicator = 0x7f02006d;
		static public final int page_indicator_focused = 0x7f02006e;
		static public final int player_bg = 0x7f02006f;
		static public final int player_pause_ic = 0x7f020070;
		static public final int player_play_ic = 0x7f020071;
		static public final int player_progress_style = 0x7f020072;
		static public final int player_rlist_close = 0x7f020073;
		static public final int player_rlist_close_on = 0x7f020074;
		static public final int player_rlist_item_like = 0x7f020075;
		static public final int player_rlist_item_like_on = 0x7f020076;
		static public final int profile_refresh = 0x7f020077;
		static public final int profile_refresh_on = 0x7f020078;
		static public final int qq = 0x7f020079;
		static public final int qq_un = 0x7f02007a;
		static public final int reg_form_bg = 0x7f02007b;
		static public final int renren = 0x7f02007c;
		static public final int renren_un = 0x7f02007d;
		static public final int rock = 0x7f02007e;
		static public final int selector_check_update_btn = 0x7f02007f;
		static public final int selector_checkbox = 0x7f020080;
		static public final int selector_lv_item = 0x7f020081;
		static public final int setting_more = 0x7f020082;
		static public final int setting_network = 0x7f020083;
		static public final int setting_tools = 0x7f020084;
		static public final int shape_blue_2 = 0x7f020085;
		static public final int shape_dark_green = 0x7f020086;
		static public final int shape_green_2 = 0x7f020087;
		static public final int shape_grey = 0x7f020088;
		static public final int shape_grey_1 = 0x7f020089;
		static public final int shape_transparent = 0x7f02008a;
		static public final int shape_white_transparent = 0x7f02008b;
		static public final int sina = 0x7f02008c;
		static public final int sina_un = 0x7f02008d;
		static public final int slider_nosnap = 0x7f02008e;
		static public final int slider_snap = 0x7f02008f;
		static public final int submit_btn = 0x7f020090;
		static public final int switches_03 = 0x7f020091;
		static public final int switches_04 = 0x7f020092;
		static public final int title_logo = 0x7f020093;
		static public final int toast_box = 0x7f020094;
		static public final int topbar_bg = 0x7f020095;
		static public final int topbar_profilebtn = 0x7f020096;
		static public final int topbtn_left = 0x7f020097;
		static public final int topbtn_light = 0x7f020098;
		static public final int topbtn_normal = 0x7f020099;
		static public final int topbtn_right = 0x7f02009a;
		static public final int transparent = 0x7f02009b;
		static public final int transparent_black = 0x7f02009c;
		static public final int transparent_on = 0x7f02009d;
		static public final int widget_bg = 0x7f02009e;
		static public final int widget_bg_large = 0x7f02009f;
		static public final int widget_btn_bg = 0x7f0200a0;
		static public final int widget_cover = 0x7f0200a1;
		static public final int widget_cover_large = 0x7f0200a2;
		static public final int widget_hate = 0x7f0200a3;
		static public final int widget_hate_gone = 0x7f0200a4;
		static public final int widget_logo = 0x7f0200a5;
		static public final int widget_logo_large = 0x7f0200a6;
		static public final int widget_love = 0x7f0200a7;
		static public final int widget_love_gone = 0x7f0200a8;
		static public final int widget_love_on = 0x7f0200a9;
		static public final int widget_mid_line = 0x7f0200aa;
		static public final int widget_mid_line_large = 0x7f0200ab;
		static public final int widget_pause = 0x7f0200ac;
		static public final int widget_pause_large = 0x7f0200ad;
		static public final int widget_play = 0x7f0200ae;
		static public final int widget_play_gone = 0x7f0200af;
		static public final int widget_play_gone_large = 0x7f0200b0;
		static public final int widget_play_large = 0x7f0200b1;
		static public final int widget_progress = 0x7f0200b2;
		static public final int widget_progress_empty = 0x7f0200b3;
		static public final int widget_progress_filled = 0x7f0200b4;
		static public final int widget_progress_style = 0x7f0200b5;
		static public final int widget_skip = 0x7f0200b6;
		static public final int widget_skip_gone = 0x7f0200b7;
		static public final int widget_spinner = 0x7f0200b8;

		public drawable() {
		}
	}


	static public final class dimen
	{
		static public final int widget_margin = 0x7f080000;

		public dimen() {
		}
	}


	static public final class color
	{
		static public final int black = 0x7f070001;
		static public final int black_st = 0x7f070002;
		static public final int blue = 0x7f070006;
		static public final int blue_2 = 0x7f070007;
		static public final int dark_green = 0x7f07000b;
		static public final int green = 0x7f070008;
		static public final int green_1 = 0x7f070009;
		static public final int green_2 = 0x7f07000a;
		static public final int grey = 0x7f07000e;
		static public final int grey_1 = 0x7f07000f;
		static public final int grey_1st = 0x7f070010;
		static public final int grey_2 = 0x7f070011;
		static public final int grey_3 = 0x7f070012;
		static public final int grey_3st = 0x7f070013;
		static public final int red = 0x7f07000c;
		static public final int transparent = 0x7f070015;
		static public final int white = 0x7f070000;
		static public final int white_trans = 0x7f070014;
		static public final int widget_black = 0x7f070003;
		static public final int widget_grey = 0x7f070004;
		static public final int widget_light_grey = 0x7f070005;
		static public final int yellow = 0x7f07000d;

		public color() {
		}
	}


	static public final class attr
	{
		static public final int errorMessage = 0x7f010003;
		static public final int focusLineColor = 0x7f010000;
		static public final int otherLineColor = 0x7f010001;
		static public final int textSize = 0x7f010002;

		public attr() {
		}
	}


	static public final class array
	{
		static public final int audio_quality = 0x7f060002;
		static public final int audio_quality_value = 0x7f060003;
		static public final int max_cache_songs = 0x7f060004;
		static public final int options_act = 0x7f060005;
		static public final int sleep_mode = 0x7f060000;
		static public final int sleep_mode_value = 0x7f060001;

		public array() {
		}
	}


	static public final class anim
	{
		static public final int album_lyric_flyout = 0x7f040000;
		static public final int appear = 0x7f040001;
		static public final int appear_long = 0x7f040002;
		static public final int disappear = 0x7f040003;
		static public final int disappear_long = 0x7f040004;
		static public final int push_left_in = 0x7f040005;
		static public final int push_left_in_slow = 0x7f040006;
		static public final int push_left_out = 0x7f040007;
		static public final int push_right_in = 0x7f040008;
		static public final int push_right_out = 0x7f040009;

		public anim() {
		}
	}

}
