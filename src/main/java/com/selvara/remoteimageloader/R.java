package com.selvara.remoteimageloader;

public final class R {
    public static final class array {
        public static final int photo_picker_choices=0x7f090000;
    }
    public static final class attr {
        public static final int actionbarCompatItemHomeStyle=0x7f010005;
        public static final int actionbarCompatItemStyle=0x7f010004;
        public static final int actionbarCompatProgressIndicatorStyle=0x7f010006;
        public static final int actionbarCompatTitleStyle=0x7f010003;
        public static final int borderDrawable=0x7f010008;
        public static final int firstButtonBackground=0x7f010000;
        public static final int lastButtonBackground=0x7f010001;
        public static final int maskDrawable=0x7f010007;
        public static final int middleButtonBackground=0x7f010002;
    }
    public static final class color {
        public static final int actionbar_title_color=0x7f040002;
        public static final int app_item_color=0x7f04001d;
        public static final int black=0x7f040010;
        public static final int black_cell_color=0x7f04001e;
        public static final int blue=0x7f040012;
        public static final int cell_color=0x7f04001f;
        public static final int cell_selected=0x7f040018;
        public static final int darkgray=0x7f040016;
        public static final int dashboard_item=0x7f040000;
        public static final int dimgray=0x7f040017;
        public static final int error_header_backgroud=0x7f04000b;
        public static final int error_header_foregroud=0x7f04000c;
        public static final int error_label_foregroud=0x7f04000d;
        public static final int event_cell_place=0x7f040003;
        public static final int event_cell_time=0x7f040005;
        public static final int event_cell_title=0x7f040004;
        public static final int event_details_place_events_color=0x7f040020;
        public static final int green=0x7f040013;
        public static final int lightgray=0x7f040015;
        public static final int local_pink=0x7f04000e;
        public static final int movie_rating_background=0x7f04001c;
        public static final int place_cell_address=0x7f040006;
        public static final int place_cell_name=0x7f040007;
        public static final int place_cell_related_events=0x7f040008;
        public static final int radio_colors=0x7f040021;
        public static final int red=0x7f040011;
        public static final int refresh_header_backgroud=0x7f040009;
        public static final int refresh_header_foregroud=0x7f04000a;
        public static final int section_header_title=0x7f040001;
        public static final int theater_cell_address=0x7f04001a;
        public static final int theater_cell_name=0x7f040019;
        public static final int theater_cell_related_events=0x7f04001b;
        public static final int verylightgray=0x7f040014;
        public static final int white=0x7f04000f;
    }
    public static final class dimen {
        public static final int actionbar_compat_button_home_width=0x7f060006;
        public static final int actionbar_compat_button_width=0x7f060005;
        public static final int actionbar_compat_height=0x7f060004;
        public static final int news_otherapps_item_spacing=0x7f060007;
        public static final int text_size_large=0x7f060002;
        public static final int text_size_medium=0x7f060001;
        public static final int text_size_small=0x7f060000;
        public static final int text_size_xlarge=0x7f060003;
    }
    public static final class drawable {
        public static final int actionbar_compat_item=0x7f020000;
        public static final int actionbar_compat_item_focused=0x7f020001;
        public static final int actionbar_compat_item_pressed=0x7f020002;
        public static final int actionbar_shadow=0x7f020003;
        public static final int arrow_filter=0x7f020004;
        public static final int background_noresult_320x286=0x7f020005;
        public static final int bg_pane_989x721=0x7f020006;
        public static final int btn_add_favorite_55x65=0x7f020007;
        public static final int btn_close_20x20=0x7f020008;
        public static final int btn_grey_event_189x29=0x7f020009;
        public static final int btn_grey_event_highlighted_189x29=0x7f02000a;
        public static final int btn_grey_event_normal_189x29=0x7f02000b;
        public static final int btn_help_20x20=0x7f02000c;
        public static final int btn_mail=0x7f02000d;
        public static final int btn_mail_135x29=0x7f02000e;
        public static final int btn_mail_disabled_135x29=0x7f02000f;
        public static final int btn_map_70x64=0x7f020010;
        public static final int btn_phone=0x7f020011;
        public static final int btn_phone_135x29=0x7f020012;
        public static final int btn_phone_disabled_135x29=0x7f020013;
        public static final int btn_play_normal_22x22=0x7f020014;
        public static final int btn_remove_favorite_55x65=0x7f020015;
        public static final int cell_background_searchresult_normal_1x47=0x7f020016;
        public static final int checkmark_green_21x20=0x7f020017;
        public static final int checkmark_grey_21x20=0x7f020018;
        public static final int checkmark_red_21x20=0x7f020019;
        public static final int contact_response_address=0x7f02001a;
        public static final int contact_response_fax=0x7f02001b;
        public static final int contact_response_name=0x7f02001c;
        public static final int contact_response_phone=0x7f02001d;
        public static final int event_arrowbar=0x7f02001e;
        public static final int filter_bar=0x7f02001f;
        public static final int ic_action_refresh=0x7f020020;
        public static final int ic_action_search=0x7f020021;
        public static final int ic_action_share=0x7f020022;
        public static final int ic_annuaire_notification=0x7f020023;
        public static final int ic_cinema_notification=0x7f020024;
        public static final int ic_event_cinema_26x26=0x7f020025;
        public static final int ic_event_cinema_44x44=0x7f020026;
        public static final int ic_event_concert_26x26=0x7f020027;
        public static final int ic_event_concert_44x44=0x7f020028;
        public static final int ic_event_culture_et_stage_26x26=0x7f020029;
        public static final int ic_event_culture_et_stage_44x44=0x7f02002a;
        public static final int ic_event_divers_26x26=0x7f02002b;
        public static final int ic_event_divers_44x44=0x7f02002c;
        public static final int ic_event_environnement_26x26=0x7f02002d;
        public static final int ic_event_environnement_44x44=0x7f02002e;
        public static final int ic_event_evenement_26x26=0x7f02002f;
        public static final int ic_event_evenement_44x44=0x7f020030;
        public static final int ic_event_festival_26x26=0x7f020031;
        public static final int ic_event_festival_44x44=0x7f020032;
        public static final int ic_event_gastronomie_26x26=0x7f020033;
        public static final int ic_event_gastronomie_44x44=0x7f020034;
        public static final int ic_event_jeune_public_26x26=0x7f020035;
        public static final int ic_event_jeune_public_44x44=0x7f020036;
        public static final int ic_event_marche_et_brocante_26x26=0x7f020037;
        public static final int ic_event_marche_et_brocante_44x44=0x7f020038;
        public static final int ic_event_noctambule_26x26=0x7f020039;
        public static final int ic_event_noctambule_44x44=0x7f02003a;
        public static final int ic_event_placeholder_26x26=0x7f02003b;
        public static final int ic_event_placeholder_44x44=0x7f02003c;
        public static final int ic_event_spectacle_26x26=0x7f02003d;
        public static final int ic_event_spectacle_44x44=0x7f02003e;
        public static final int ic_event_sport_26x26=0x7f02003f;
        public static final int ic_event_sport_44x44=0x7f020040;
        public static final int ic_event_visite_26x26=0x7f020041;
        public static final int ic_event_visite_44x44=0x7f020042;
        public static final int ic_filter=0x7f020043;
        public static final int ic_home_button_60x28=0x7f020044;
        public static final int ic_launcher=0x7f020045;
        public static final int ic_local_accessory=0x7f020046;
        public static final int ic_menu_share=0x7f020047;
        public static final int ic_sortir_notification=0x7f020048;
        public static final int ic_tabbar_add=0x7f020049;
        public static final int ic_tabbar_add_44x29_normal=0x7f02004a;
        public static final int ic_tabbar_add_44x29_selected=0x7f02004b;
        public static final int ic_tabbar_closeto=0x7f02004c;
        public static final int ic_tabbar_closeto_44x29_normal=0x7f02004d;
        public static final int ic_tabbar_closeto_44x29_selected=0x7f02004e;
        public static final int ic_tabbar_favorites=0x7f02004f;
        public static final int ic_tabbar_favorites_44x29_normal=0x7f020050;
        public static final int ic_tabbar_favorites_44x29_selected=0x7f020051;
        public static final int ic_tabbar_films=0x7f020052;
        public static final int ic_tabbar_films_44x29_normal=0x7f020053;
        public static final int ic_tabbar_films_44x29_selected=0x7f020054;
        public static final int ic_tabbar_infos=0x7f020055;
        public static final int ic_tabbar_infos_44x29_normal=0x7f020056;
        public static final int ic_tabbar_infos_44x29_selected=0x7f020057;
        public static final int ic_tabbar_moment=0x7f020058;
        public static final int ic_tabbar_moment_44x29_normal=0x7f020059;
        public static final int ic_tabbar_moment_44x29_selected=0x7f02005a;
        public static final int ic_tabbar_search=0x7f02005b;
        public static final int ic_tabbar_search_44x29_normal=0x7f02005c;
        public static final int ic_tabbar_search_44x29_selected=0x7f02005d;
        public static final int icn_arrow_left_60x20=0x7f02005e;
        public static final int icn_arrow_left_normal_60x20=0x7f02005f;
        public static final int icn_arrow_left_selected_60x20=0x7f020060;
        public static final int icn_arrow_right_60x20=0x7f020061;
        public static final int icn_arrow_right_normal_60x20=0x7f020062;
        public static final int icn_arrow_right_selected_60x20=0x7f020063;
        public static final int icn_contact_47x47=0x7f020064;
        public static final int icn_favorite_15x15=0x7f020065;
        public static final int icn_fax_47x47=0x7f020066;
        public static final int icn_handicap_compliant_30x30=0x7f020067;
        public static final int icn_info_check_36x36=0x7f020068;
        public static final int icn_info_contact_36x36=0x7f020069;
        public static final int icn_info_pen_36x36=0x7f02006a;
        public static final int icn_info_tel_36x36=0x7f02006b;
        public static final int icn_localisation_12x17=0x7f02006c;
        public static final int icn_map_47x47=0x7f02006d;
        public static final int icn_notfavorite_15x15=0x7f02006e;
        public static final int icn_pro_51x30=0x7f02006f;
        public static final int icn_sablier_15x26=0x7f020070;
        public static final int icn_showtimes_favorites_15x26=0x7f020071;
        public static final int icn_showtimes_near_15x26=0x7f020072;
        public static final int icn_tel_47x47=0x7f020073;
        public static final int icn_toolbar_addfavorite_90x44=0x7f020074;
        public static final int icn_toolbar_removefavorite_88x44=0x7f020075;
        public static final int icn_toolbar_reserved_39x44=0x7f020076;
        public static final int icn_toolbar_review_76x44=0x7f020077;
        public static final int icon=0x7f020078;
        public static final int img_no_rating_pink_30x30=0x7f020079;
        public static final int img_rating_0_61x12=0x7f02007a;
        public static final int img_rating_1_61x12=0x7f02007b;
        public static final int img_rating_2_61x12=0x7f02007c;
        public static final int img_rating_3_61x12=0x7f02007d;
        public static final int img_rating_4_61x12=0x7f02007e;
        public static final int img_rating_5_61x12=0x7f02007f;
        public static final int img_rating_pink_30x30=0x7f020080;
        public static final int mask_72x103=0x7f020081;
        public static final int movie_grid_cell_background=0x7f020082;
        public static final int newskit_entry_cell_arrow=0x7f020083;
        public static final int other_app_annuaire=0x7f020084;
        public static final int other_app_cinema=0x7f020085;
        public static final int other_app_sortir=0x7f020086;
        public static final int photolist_mask=0x7f020087;
        public static final int placeholder=0x7f020088;
        public static final int placeholder_100x70=0x7f020089;
        public static final int placeholder_70x54=0x7f02008a;
        public static final int ratingbar_pink=0x7f02008b;
        public static final int segment_button=0x7f02008c;
        public static final int segment_grey=0x7f02008d;
        public static final int segment_grey_focus=0x7f02008e;
        public static final int segment_grey_press=0x7f02008f;
        public static final int segment_radio_grey_left=0x7f020090;
        public static final int segment_radio_grey_left_focus=0x7f020091;
        public static final int segment_radio_grey_left_press=0x7f020092;
        public static final int segment_radio_grey_middle=0x7f020093;
        public static final int segment_radio_grey_middle_focus=0x7f020094;
        public static final int segment_radio_grey_middle_press=0x7f020095;
        public static final int segment_radio_grey_right=0x7f020096;
        public static final int segment_radio_grey_right_focus=0x7f020097;
        public static final int segment_radio_grey_right_press=0x7f020098;
        public static final int segment_radio_left=0x7f020099;
        public static final int segment_radio_middle=0x7f02009a;
        public static final int segment_radio_right=0x7f02009b;
        public static final int segment_radio_white_left=0x7f02009c;
        public static final int segment_radio_white_left_focus=0x7f02009d;
        public static final int segment_radio_white_left_press=0x7f02009e;
        public static final int segment_radio_white_middle=0x7f02009f;
        public static final int segment_radio_white_middle_focus=0x7f0200a0;
        public static final int segment_radio_white_middle_press=0x7f0200a1;
        public static final int segment_radio_white_right=0x7f0200a2;
        public static final int segment_radio_white_right_focus=0x7f0200a3;
        public static final int segment_radio_white_right_press=0x7f0200a4;
        public static final int segment_white=0x7f0200a5;
        public static final int segment_white_focus=0x7f0200a6;
        public static final int segmented_button_background_first=0x7f0200a7;
        public static final int segmented_button_background_last=0x7f0200a8;
        public static final int segmented_button_background_middle=0x7f0200a9;
        public static final int splash_annuaire=0x7f0200aa;
        public static final int splash_cinema=0x7f0200ab;
        public static final int splash_sortir=0x7f0200ac;
        public static final int topbar_annuaire_320x44=0x7f0200ad;
        public static final int topbar_cinema_320x44=0x7f0200ae;
        public static final int topbar_local_320x44=0x7f0200af;
        public static final int topbar_sortir_320x44=0x7f0200b0;
    }
    public static final class id {
        public static final int ImageView01=0x7f07004b;
        public static final int actionbar_background=0x7f07000a;
        public static final int actionbar_compat=0x7f070000;
        public static final int actionbar_compat_item_refresh=0x7f070004;
        public static final int actionbar_compat_item_refresh_progress=0x7f070003;
        public static final int actionbar_compat_subtitle=0x7f070002;
        public static final int actionbar_compat_title=0x7f070001;
        public static final int adWebView=0x7f070071;
        public static final int address_bullet=0x7f070018;
        public static final int arrow=0x7f0700b7;
        public static final int button_add=0x7f07009d;
        public static final int button_call=0x7f07009e;
        public static final int button_camera=0x7f07009f;
        public static final int button_one=0x7f070099;
        public static final int button_three=0x7f07009b;
        public static final int button_two=0x7f07009a;
        public static final int configure_filters_all=0x7f070062;
        public static final int configure_filters_liste=0x7f070063;
        public static final int configure_filters_submit_button=0x7f070064;
        public static final int configure_location_auto_button=0x7f070026;
        public static final int configure_location_error_label=0x7f070024;
        public static final int configure_location_reason_label=0x7f070028;
        public static final int configure_location_submit_button=0x7f070027;
        public static final int configure_location_zipcode_field=0x7f070025;
        public static final int contact_address=0x7f070019;
        public static final int contact_address_view=0x7f070017;
        public static final int contact_city=0x7f07001a;
        public static final int contact_job_pro=0x7f070016;
        public static final int contact_layout=0x7f07007d;
        public static final int contact_mail_btn=0x7f070080;
        public static final int contact_name_people=0x7f070012;
        public static final int contact_name_pro=0x7f070015;
        public static final int contact_no_prospect=0x7f07001e;
        public static final int contact_phone_1=0x7f07001b;
        public static final int contact_phone_2=0x7f07001c;
        public static final int contact_phone_3=0x7f07001d;
        public static final int contact_phone_btn=0x7f07007f;
        public static final int contact_pro_view=0x7f070013;
        public static final int contact_search_anti_inv=0x7f070010;
        public static final int contact_search_error=0x7f07000f;
        public static final int contact_search_no_result=0x7f07000e;
        public static final int contact_search_result=0x7f070011;
        public static final int contact_search_searching=0x7f07000d;
        public static final int contact_title=0x7f07007e;
        public static final int container=0x7f0700f8;
        public static final int contentLinearLayout=0x7f070070;
        public static final int contrib_form_contact_layout=0x7f07003c;
        public static final int contrib_form_description_layout=0x7f070038;
        public static final int contrib_form_email=0x7f07003d;
        public static final int contrib_form_horaire_layout=0x7f070039;
        public static final int contrib_form_name_layout=0x7f070037;
        public static final int contrib_form_photo_layout=0x7f07003b;
        public static final int contrib_form_place_layout=0x7f07003a;
        public static final int contrib_form_status=0x7f070006;
        public static final int contrib_form_validate=0x7f07003e;
        public static final int contribution_btn=0x7f07003f;
        public static final int contribution_dialog_contact_email_edittext=0x7f07002a;
        public static final int contribution_dialog_contact_phone_edittext=0x7f070029;
        public static final int contribution_dialog_date_begin_date=0x7f07002c;
        public static final int contribution_dialog_date_begin_time=0x7f07002d;
        public static final int contribution_dialog_date_end_date=0x7f07002e;
        public static final int contribution_dialog_date_end_time=0x7f07002f;
        public static final int contribution_dialog_description_edittext=0x7f070030;
        public static final int contribution_dialog_name_edittext=0x7f070031;
        public static final int contribution_dialog_place_address_edittext=0x7f070034;
        public static final int contribution_dialog_place_city_edittext=0x7f070036;
        public static final int contribution_dialog_place_name_edittext=0x7f070033;
        public static final int contribution_dialog_place_zipcode_edittext=0x7f070035;
        public static final int contribution_dialog_submit_button=0x7f07002b;
        public static final int contribution_dialog_types_list=0x7f070032;
        public static final int dataLayout=0x7f0700f4;
        public static final int description_content=0x7f07007c;
        public static final int description_layout=0x7f07007a;
        public static final int description_map_btn=0x7f070052;
        public static final int description_place_address=0x7f070053;
        public static final int description_place_distance=0x7f070054;
        public static final int description_place_layout=0x7f070050;
        public static final int description_place_title=0x7f070051;
        public static final int description_relatedevents_layout=0x7f07004e;
        public static final int description_relatedevents_list=0x7f07004f;
        public static final int description_title=0x7f07007b;
        public static final int editText=0x7f07000c;
        public static final int emptytext=0x7f07006c;
        public static final int emptytext_body=0x7f0700f7;
        public static final int emptytext_title=0x7f0700f6;
        public static final int error_header=0x7f070094;
        public static final int error_text=0x7f070021;
        public static final int event_details_date=0x7f070044;
        public static final int event_details_place_events=0x7f070056;
        public static final int event_details_place_favorite_btn=0x7f070055;
        public static final int event_details_place_name=0x7f07004c;
        public static final int event_details_price=0x7f070047;
        public static final int event_details_price_title=0x7f070046;
        public static final int event_details_reporter=0x7f07004d;
        public static final int event_details_show_review_button=0x7f070048;
        public static final int event_details_show_review_button_image=0x7f07004a;
        public static final int event_details_show_review_button_text=0x7f070049;
        public static final int event_details_thumbnail=0x7f070040;
        public static final int event_details_title=0x7f070041;
        public static final int event_details_type=0x7f070042;
        public static final int event_details_type_image=0x7f070043;
        public static final int event_details_time=0x7f070045;
        public static final int events_clear=0x7f070068;
        public static final int events_filter_button=0x7f070069;
        public static final int events_filter_subtitle=0x7f07006a;
        public static final int events_search_in_progress=0x7f07006d;
        public static final int events_searchfield=0x7f070067;
        public static final int events_soon_cell_distance=0x7f07005a;
        public static final int events_soon_cell_location=0x7f070058;
        public static final int events_soon_cell_picture=0x7f07005b;
        public static final int events_soon_cell_placeName=0x7f07005d;
        public static final int events_soon_cell_time=0x7f07005e;
        public static final int events_soon_cell_title=0x7f07005c;
        public static final int events_soon_cell_type=0x7f070059;
        public static final int filters_cell_checkbox=0x7f070061;
        public static final int filters_cell_label=0x7f070060;
        public static final int filters_cell_type=0x7f07005f;
        public static final int fullscreenAdWebView=0x7f07006f;
        public static final int gridView=0x7f0700c6;
        public static final int image1=0x7f0700db;
        public static final int linear_layout=0x7f0700be;
        public static final int listView=0x7f07006b;
        public static final int list_header_left_title=0x7f070095;
        public static final int list_header_right_title=0x7f070096;
        public static final int list_in_progress=0x7f0700da;
        public static final int localLinearLayout=0x7f07006e;
        public static final int local_create_review_dialog_comment=0x7f070074;
        public static final int local_create_review_dialog_countdown=0x7f070075;
        public static final int local_create_review_dialog_mail=0x7f070073;
        public static final int local_create_review_dialog_nickname=0x7f070072;
        public static final int local_create_review_dialog_picture_button=0x7f070077;
        public static final int local_create_review_dialog_picture_checkmark=0x7f070078;
        public static final int local_create_review_dialog_rating_bar=0x7f070076;
        public static final int local_create_review_dialog_submit_button=0x7f070079;
        public static final int local_list_in_progress=0x7f0700c7;
        public static final int main_container=0x7f0700c5;
        public static final int main_layout=0x7f07001f;
        public static final int menu_add_to_calendar=0x7f07011e;
        public static final int menu_book=0x7f07011f;
        public static final int menu_edit=0x7f070122;
        public static final int menu_favorite=0x7f070121;
        public static final int menu_location=0x7f07011c;
        public static final int menu_refresh=0x7f070005;
        public static final int menu_review=0x7f070120;
        public static final int menu_share=0x7f07011d;
        public static final int more_events=0x7f070065;
        public static final int more_events_progress_bar=0x7f070066;
        public static final int more_showtimes=0x7f070108;
        public static final int more_showtimes_progress_bar=0x7f070109;
        public static final int movie_detail_casting_content=0x7f0700bd;
        public static final int movie_detail_casting_layout=0x7f0700bb;
        public static final int movie_detail_casting_title=0x7f0700bc;
        public static final int movie_detail_synopsis_content=0x7f0700ba;
        public static final int movie_detail_synopsis_layout=0x7f0700b8;
        public static final int movie_detail_synopsis_title=0x7f0700b9;
        public static final int movie_details_category=0x7f0700ac;
        public static final int movie_details_duration=0x7f0700aa;
        public static final int movie_details_next_favorites_showtimes=0x7f0700a5;
        public static final int movie_details_next_near_showtimes=0x7f0700a3;
        public static final int movie_details_next_showtimes_divider=0x7f0700a4;
        public static final int movie_details_next_showtimes_layout=0x7f0700a0;
        public static final int movie_details_next_showtimes_title=0x7f0700a1;
        public static final int movie_details_next_showtimes_unvailable=0x7f0700a2;
        public static final int movie_details_playicon=0x7f0700a7;
        public static final int movie_details_released=0x7f0700ab;
        public static final int movie_details_show_review_button=0x7f0700ad;
        public static final int movie_details_show_review_button_image=0x7f0700af;
        public static final int movie_details_show_review_button_text=0x7f0700ae;
        public static final int movie_details_showtimes_layout=0x7f0700b0;
        public static final int movie_details_thumbnail=0x7f0700a6;
        public static final int movie_details_title=0x7f0700a8;
        public static final int movie_details_type=0x7f0700a9;
        public static final int movie_grid_cell_main_layout=0x7f0700bf;
        public static final int movie_grid_cell_rating_background=0x7f0700c1;
        public static final int movie_grid_cell_rating_bar=0x7f0700c2;
        public static final int movie_grid_cell_thumbnail=0x7f0700c0;
        public static final int movie_grid_cell_title=0x7f0700c3;
        public static final int movielist_cell_picture=0x7f070081;
        public static final int movielist_gallery=0x7f070084;
        public static final int movielist_layout=0x7f070082;
        public static final int movielist_more_label=0x7f070089;
        public static final int movielist_picture_1=0x7f070085;
        public static final int movielist_picture_2=0x7f070086;
        public static final int movielist_picture_3=0x7f070087;
        public static final int movielist_picture_4=0x7f070088;
        public static final int movielist_title=0x7f070083;
        public static final int name_pro_bullet=0x7f070014;
        public static final int news_apps_scroll_layout=0x7f0700d0;
        public static final int news_apps_scrollview=0x7f0700cf;
        public static final int news_apps_title=0x7f0700ce;
        public static final int news_main_layout=0x7f0700cb;
        public static final int news_news_all_news_item=0x7f0700cd;
        public static final int news_news_notifications_rules_button=0x7f0700cc;
        public static final int news_newskit_details_webview=0x7f0700c8;
        public static final int news_otherapps_item_image=0x7f0700c9;
        public static final int news_otherapps_item_text=0x7f0700ca;
        public static final int newskit_entry_cell_date=0x7f0700d3;
        public static final int newskit_entry_cell_icon=0x7f0700d1;
        public static final int newskit_entry_cell_new=0x7f0700d4;
        public static final int newskit_entry_cell_title=0x7f0700d2;
        public static final int next_showtimes_btn=0x7f07010c;
        public static final int next_showtimes_calendar_layout=0x7f0700d6;
        public static final int next_showtimes_current_day=0x7f0700d8;
        public static final int next_showtimes_next_arrow=0x7f0700d9;
        public static final int next_showtimes_previous_arrow=0x7f0700d7;
        public static final int next_showtimes_theater_title=0x7f0700d5;
        public static final int noDataLayout=0x7f0700f5;
        public static final int photolist_cell_picture=0x7f07008a;
        public static final int photolist_gallery=0x7f07008d;
        public static final int photolist_layout=0x7f07008b;
        public static final int photolist_more_label=0x7f070092;
        public static final int photolist_picture_1=0x7f07008e;
        public static final int photolist_picture_2=0x7f07008f;
        public static final int photolist_picture_3=0x7f070090;
        public static final int photolist_picture_4=0x7f070091;
        public static final int photolist_title=0x7f07008c;
        public static final int place_details_address=0x7f0700df;
        public static final int place_details_allrelatedevents_layout=0x7f0700e8;
        public static final int place_details_allrelatedevents_table=0x7f0700e9;
        public static final int place_details_distance=0x7f0700e0;
        public static final int place_details_firstrelatedevent_description=0x7f0700e7;
        public static final int place_details_firstrelatedevent_layout=0x7f0700e4;
        public static final int place_details_firstrelatedevent_thumbnail=0x7f0700e5;
        public static final int place_details_firstrelatedevent_title=0x7f0700e6;
        public static final int place_details_name=0x7f0700de;
        public static final int place_details_show_review_button=0x7f0700e1;
        public static final int place_details_show_review_button_image=0x7f0700e3;
        public static final int place_details_show_review_button_text=0x7f0700e2;
        public static final int place_details_thumbnail=0x7f0700dd;
        public static final int places_favorites_configure_list=0x7f0700ea;
        public static final int places_favorites_configure_submit_button=0x7f0700eb;
        public static final int places_favorites_edit_cell_checkbox=0x7f0700f3;
        public static final int places_near_cell_address=0x7f0700f1;
        public static final int places_near_cell_distance=0x7f0700ee;
        public static final int places_near_cell_favorite=0x7f0700ed;
        public static final int places_near_cell_location=0x7f0700ec;
        public static final int places_near_cell_name=0x7f0700f0;
        public static final int places_near_cell_picture=0x7f0700ef;
        public static final int places_near_cell_related_events=0x7f0700f2;
        public static final int progress_anim=0x01010000;
        public static final int refresh_header=0x7f070093;
        public static final int review_author_label=0x7f0700f9;
        public static final int review_content_label=0x7f0700fc;
        public static final int review_rating_label=0x7f0700fa;
        public static final int review_rating_picture=0x7f0700fb;
        public static final int search_clear=0x7f070020;
        public static final int search_close_help=0x7f070023;
        public static final int search_in_progress=0x7f0700fd;
        public static final int search_show_help=0x7f070022;
        public static final int segment_img=0x7f07009c;
        public static final int segment_text=0x7f070098;
        public static final int segmented_favorites_radiobutton=0x7f070008;
        public static final int segmented_near_radiobutton=0x7f070007;
        public static final int segmented_nextweek_radiobutton=0x7f070009;
        public static final int segmented_radiogroup=0x7f0700c4;
        public static final int showtime_cell_description=0x7f070103;
        public static final int showtime_cell_distance=0x7f0700fe;
        public static final int showtime_cell_duration=0x7f070106;
        public static final int showtime_cell_infavoritetheater=0x7f070104;
        public static final int showtime_cell_picture=0x7f0700ff;
        public static final int showtime_cell_placeName=0x7f070105;
        public static final int showtime_cell_playicon=0x7f070100;
        public static final int showtime_cell_ratingbar=0x7f070102;
        public static final int showtime_cell_time=0x7f070107;
        public static final int showtime_cell_title=0x7f070101;
        public static final int showtimes_clear=0x7f07010b;
        public static final int showtimes_searchfield=0x7f07010a;
        public static final int splash_layout=0x7f070097;
        public static final int text1=0x7f0700dc;
        public static final int theater_details_accessibility=0x7f070112;
        public static final int theater_details_address=0x7f07010f;
        public static final int theater_details_distance=0x7f070110;
        public static final int theater_details_favorite_btn_image=0x7f070115;
        public static final int theater_details_favorite_btn_label=0x7f070114;
        public static final int theater_details_favorites_btn=0x7f070113;
        public static final int theater_details_name=0x7f07010e;
        public static final int theater_details_pricing=0x7f070111;
        public static final int theater_details_thumbnail=0x7f07010d;
        public static final int theaters_details_thumbnail=0x7f070119;
        public static final int theaters_favorites_configure_list=0x7f070116;
        public static final int theaters_favorites_configure_submit_button=0x7f070117;
        public static final int theaters_favorites_edit_cell_checkbox=0x7f070118;
        public static final int theaters_near_cell_address=0x7f07011a;
        public static final int theaters_near_cell_city=0x7f07011b;
        public static final int theaters_near_cell_date=0x7f0700b6;
        public static final int theaters_near_cell_distance=0x7f0700b3;
        public static final int theaters_near_cell_favorite=0x7f0700b2;
        public static final int theaters_near_cell_location=0x7f0700b1;
        public static final int theaters_near_cell_name=0x7f0700b5;
        public static final int theaters_near_cell_picture=0x7f0700b4;
        public static final int useless_but_usefull=0x7f07000b;
        public static final int web_view=0x7f070057;
    }
    public static final class integer {
        public static final int local_create_review_dialog_description_maxlength=0x7f080000;
    }
    public static final class layout {
        public static final int actionbar_compat_annuaire=0x7f030000;
        public static final int actionbar_compat_cinema=0x7f030001;
        public static final int actionbar_compat_local=0x7f030002;
        public static final int actionbar_compat_sortir=0x7f030003;
        public static final int actionbar_indeterminate_progress=0x7f030004;
        public static final int annuaire_response_screen=0x7f030005;
        public static final int annuaire_search_content=0x7f030006;
        public static final int annuaire_search_help=0x7f030007;
        public static final int annuaire_search_screen=0x7f030008;
        public static final int coming_soon=0x7f030009;
        public static final int configure_location_layout=0x7f03000a;
        public static final int contribution_dialog_contact_layout=0x7f03000b;
        public static final int contribution_dialog_date_layout=0x7f03000c;
        public static final int contribution_dialog_description_layout=0x7f03000d;
        public static final int contribution_dialog_name_types_layout=0x7f03000e;
        public static final int contribution_dialog_place_layout=0x7f03000f;
        public static final int contribution_form=0x7f030010;
        public static final int contribution_screen=0x7f030011;
        public static final int event_details_screen=0x7f030012;
        public static final int events_fnac_details_screen=0x7f030013;
        public static final int events_soon_cell=0x7f030014;
        public static final int events_soon_configure_filters_cell=0x7f030015;
        public static final int events_soon_configure_filters_layout=0x7f030016;
        public static final int events_soon_footer=0x7f030017;
        public static final int events_soon_header=0x7f030018;
        public static final int events_soon_screen=0x7f030019;
        public static final int local_activity_layout=0x7f03001a;
        public static final int local_ad_layout=0x7f03001b;
        public static final int local_create_review_dialog_layout=0x7f03001c;
        public static final int local_dashboard=0x7f03001d;
        public static final int local_description_layout=0x7f03001e;
        public static final int local_movielist_cell=0x7f03001f;
        public static final int local_movielist_layout=0x7f030020;
        public static final int local_photolist_cell=0x7f030021;
        public static final int local_photolist_layout=0x7f030022;
        public static final int local_remote_update_header_layout=0x7f030023;
        public static final int local_section_title_with_label=0x7f030024;
        public static final int local_splash_screen=0x7f030025;
        public static final int main=0x7f030026;
        public static final int movie_details_next_showtimes_layout=0x7f030027;
        public static final int movie_details_screen=0x7f030028;
        public static final int movies_coming_soon_favorites_row_grid_cell=0x7f030029;
        public static final int movies_coming_soon_favorites_screen=0x7f03002a;
        public static final int movies_coming_soon_grid_cell=0x7f03002b;
        public static final int movies_coming_soon_layout=0x7f03002c;
        public static final int movies_coming_soon_near_screen=0x7f03002d;
        public static final int movies_coming_soon_next_weeks_screen=0x7f03002e;
        public static final int news_newskit_details_screen=0x7f03002f;
        public static final int news_newskit_list_screen=0x7f030030;
        public static final int news_other_apps_item=0x7f030031;
        public static final int news_screen=0x7f030032;
        public static final int newskit_default_list_entry_cell=0x7f030033;
        public static final int next_showtimes_screen=0x7f030034;
        public static final int picture_list_item_1=0x7f030035;
        public static final int place_details_screen=0x7f030036;
        public static final int place_favorites_configure_layout=0x7f030037;
        public static final int places_favorites_edit_cell=0x7f030038;
        public static final int places_favorites_screen=0x7f030039;
        public static final int places_near_cell=0x7f03003a;
        public static final int places_near_screen=0x7f03003b;
        public static final int review_cell=0x7f03003c;
        public static final int review_screen=0x7f03003d;
        public static final int showtime_cell=0x7f03003e;
        public static final int showtimes_for_movie_layout=0x7f03003f;
        public static final int showtimes_soon_favorites_screen=0x7f030040;
        public static final int showtimes_soon_footer=0x7f030041;
        public static final int showtimes_soon_layout=0x7f030042;
        public static final int showtimes_soon_near_screen=0x7f030043;
        public static final int theater_details_footer=0x7f030044;
        public static final int theater_details_header=0x7f030045;
        public static final int theater_details_screen=0x7f030046;
        public static final int theaters_favorites_configure_layout=0x7f030047;
        public static final int theaters_favorites_edit_cell=0x7f030048;
        public static final int theaters_favorites_screen=0x7f030049;
        public static final int theaters_layout=0x7f03004a;
        public static final int theaters_near_cell=0x7f03004b;
        public static final int theaters_near_screen=0x7f03004c;
    }
    public static final class menu {
        public static final int dashboard_actions=0x7f0b0000;
        public static final int dashboard_actions_without_location=0x7f0b0001;
        public static final int event_details_actions=0x7f0b0002;
        public static final int events_soon_actions=0x7f0b0003;
        public static final int movie_details_actions=0x7f0b0004;
        public static final int news_news_list_actions=0x7f0b0005;
        public static final int place_details_actions=0x7f0b0006;
        public static final int places_favorites_actions=0x7f0b0007;
        public static final int places_near_actions=0x7f0b0008;
        public static final int theater_details_actions=0x7f0b0009;
        public static final int theaters_favorites_actions=0x7f0b000a;
    }
    public static final class string {
        public static final int annuaire_bad_search_format=0x7f0500ce;
        public static final int annuaire_notification_title=0x7f050095;
        public static final int annuaire_search_anti_inv=0x7f0500d3;
        public static final int annuaire_search_anti_inv_text=0x7f0500d4;
        public static final int annuaire_search_error=0x7f0500d2;
        public static final int annuaire_search_help_1=0x7f0500c9;
        public static final int annuaire_search_help_2=0x7f0500ca;
        public static final int annuaire_search_help_3=0x7f0500cb;
        public static final int annuaire_search_help_4=0x7f0500cc;
        public static final int annuaire_search_help_title=0x7f0500c8;
        public static final int annuaire_search_hint=0x7f0500cd;
        public static final int annuaire_search_howto=0x7f0500c7;
        public static final int annuaire_search_no_connectivity=0x7f0500cf;
        public static final int annuaire_search_no_prospect=0x7f0500d5;
        public static final int annuaire_search_no_result=0x7f0500d0;
        public static final int annuaire_search_no_result_text=0x7f0500d1;
        public static final int annuaire_search_title=0x7f0500c6;
        public static final int annuaire_tab_title=0x7f0500c5;
        public static final int app_name=0x7f050001;
        public static final int cinema_notification_title=0x7f050094;
        public static final int configure_filters_all=0x7f05002b;
        public static final int configure_filters_submit=0x7f05002c;
        public static final int configure_filters_title=0x7f05002a;
        public static final int contact_email=0x7f05004a;
        public static final int contact_event_title=0x7f050048;
        public static final int contact_place_title=0x7f050049;
        public static final int contrib_dialog_contact_email=0x7f05008a;
        public static final int contrib_dialog_contact_phone=0x7f050089;
        public static final int contrib_dialog_contact_title=0x7f050088;
        public static final int contrib_dialog_date_begin=0x7f05008f;
        public static final int contrib_dialog_date_end=0x7f050090;
        public static final int contrib_dialog_description_title=0x7f050087;
        public static final int contrib_dialog_name_hint=0x7f050086;
        public static final int contrib_dialog_place_address=0x7f05008c;
        public static final int contrib_dialog_place_city=0x7f05008e;
        public static final int contrib_dialog_place_name=0x7f05008b;
        public static final int contrib_dialog_place_zipcode=0x7f05008d;
        public static final int contrib_form_caption=0x7f05007c;
        public static final int contrib_form_contact=0x7f050077;
        public static final int contrib_form_description=0x7f050073;
        public static final int contrib_form_email=0x7f05007a;
        public static final int contrib_form_error_datefields=0x7f050081;
        public static final int contrib_form_error_emailfield=0x7f05007e;
        public static final int contrib_form_error_phonefield=0x7f05007f;
        public static final int contrib_form_error_placefield=0x7f05007d;
        public static final int contrib_form_error_useremailfield=0x7f050080;
        public static final int contrib_form_horaire=0x7f050074;
        public static final int contrib_form_name=0x7f050072;
        public static final int contrib_form_optional=0x7f050078;
        public static final int contrib_form_photo=0x7f050076;
        public static final int contrib_form_place=0x7f050075;
        public static final int contrib_form_requiered=0x7f050079;
        public static final int contrib_form_upload_in_progress=0x7f050082;
        public static final int contrib_form_upload_in_progress_submit_error=0x7f050084;
        public static final int contrib_form_upload_in_progress_submit_success=0x7f050083;
        public static final int contrib_form_validate=0x7f05007b;
        public static final int contrib_introduction=0x7f050070;
        public static final int contrib_introduction_btn=0x7f050071;
        public static final int contribution=0x7f050005;
        public static final int contribution_dialog_submit_button=0x7f050085;
        public static final int description_event_title=0x7f050046;
        public static final int description_place_distance=0x7f05004c;
        public static final int description_place_distance_from_details=0x7f05004d;
        public static final int description_place_title=0x7f050047;
        public static final int description_relatedevents_title=0x7f05004b;
        public static final int description_theater_distance_from_details=0x7f0500a7;
        public static final int distance_kilometers=0x7f05000c;
        public static final int distance_kilometers_with_dec=0x7f05000d;
        public static final int distance_max=0x7f05000e;
        public static final int event_date_from=0x7f05002d;
        public static final int event_date_from_to=0x7f05002f;
        public static final int event_date_to=0x7f05002e;
        public static final int event_details_place_name_events=0x7f050058;
        public static final int event_details_place_name_title=0x7f050057;
        public static final int event_price_from=0x7f050030;
        public static final int event_price_from_to=0x7f050032;
        public static final int event_price_to=0x7f050031;
        public static final int event_reporter=0x7f050033;
        public static final int event_time_from=0x7f05000f;
        public static final int event_time_from_to=0x7f050011;
        public static final int event_time_to=0x7f050010;
        public static final int events_error=0x7f05001b;
        public static final int events_filter_baseline=0x7f050028;
        public static final int events_filter_empty=0x7f050029;
        public static final int events_filter_title=0x7f050027;
        public static final int events_no_event=0x7f050014;
        public static final int events_search_hint=0x7f050013;
        public static final int events_soon=0x7f050003;
        public static final int favorites=0x7f050004;
        public static final int gps_unavailable=0x7f050021;
        public static final int local_create_review_dialog_comment_hint=0x7f05006d;
        public static final int local_create_review_dialog_mail_hint=0x7f05006c;
        public static final int local_create_review_dialog_mandatory=0x7f050063;
        public static final int local_create_review_dialog_nickname_hint=0x7f05006b;
        public static final int local_create_review_dialog_picture_added=0x7f050066;
        public static final int local_create_review_dialog_picture_button=0x7f050064;
        public static final int local_create_review_dialog_picture_error=0x7f050065;
        public static final int local_create_review_dialog_submit=0x7f050062;
        public static final int local_create_review_dialog_submit_error=0x7f05006f;
        public static final int local_create_review_dialog_submit_success=0x7f05006e;
        public static final int local_create_review_dialog_title=0x7f050061;
        public static final int local_create_review_dialog_upload_in_progress=0x7f050067;
        public static final int local_create_review_dialog_validation_error_email=0x7f050069;
        public static final int local_create_review_dialog_validation_error_email_notvalid=0x7f05006a;
        public static final int local_create_review_dialog_validation_error_nickname=0x7f050068;
        public static final int local_update_in_progress=0x7f050012;
        public static final int location_auto=0x7f05001e;
        public static final int location_error_label=0x7f050026;
        public static final int location_submit=0x7f050025;
        public static final int location_title=0x7f05001c;
        public static final int location_warning=0x7f050022;
        public static final int location_warning_auto=0x7f050024;
        public static final int location_warning_manual=0x7f050023;
        public static final int location_zipcode=0x7f05001d;
        public static final int lorem_ipsum=0x7f050092;
        public static final int menu_add_to_calendar=0x7f050037;
        public static final int menu_add_to_calendar_error=0x7f05003a;
        public static final int menu_book=0x7f050038;
        public static final int menu_edit=0x7f050036;
        public static final int menu_location=0x7f05000b;
        public static final int menu_refresh=0x7f050035;
        public static final int menu_review=0x7f050039;
        public static final int menu_share=0x7f050034;
        public static final int menu_share_facebook=0x7f050045;
        public static final int menu_share_mail=0x7f05003f;
        public static final int menu_share_sms=0x7f050041;
        public static final int menu_share_twitter=0x7f050043;
        public static final int more_events=0x7f050015;
        public static final int more_showtimes=0x7f050016;
        public static final int movie_details_casting=0x7f0500c3;
        public static final int movie_details_next_favorites_showtimes=0x7f0500bc;
        public static final int movie_details_next_near_showtimes=0x7f0500bb;
        public static final int movie_details_next_showtimes=0x7f0500ba;
        public static final int movie_details_next_showtimes_unvailable=0x7f0500bd;
        public static final int movie_details_showtime_date=0x7f0500c4;
        public static final int movie_details_synopsis=0x7f0500c2;
        public static final int movie_released_known=0x7f0500c1;
        public static final int movie_released_unknown=0x7f0500c0;
        public static final int movielist_more_label=0x7f0500bf;
        public static final int movielist_movie_title=0x7f0500be;
        public static final int movies_no_favorites_theaters=0x7f05001a;
        public static final int movies_no_movie=0x7f050019;
        public static final int movies_segmentedcontrol_favorites=0x7f0500b2;
        public static final int movies_segmentedcontrol_next_week=0x7f0500b3;
        public static final int movies_segmentedcontrol_proximity=0x7f0500b1;
        public static final int movies_tab_title=0x7f050098;
        public static final int news=0x7f050006;
        public static final int news_section_apps_title=0x7f05000a;
        public static final int news_section_news_notifications_rules=0x7f050008;
        public static final int news_section_news_read=0x7f050009;
        public static final int news_section_news_title=0x7f050007;
        public static final int newskit_entry_cell_new=0x7f050000;
        public static final int next_showtimes_afternoon=0x7f0500b8;
        public static final int next_showtimes_btn=0x7f0500b6;
        public static final int next_showtimes_evening=0x7f0500b9;
        public static final int next_showtimes_morning=0x7f0500b7;
        public static final int no=0x7f050020;
        public static final int no_review=0x7f05004f;
        public static final int no_showtimes=0x7f0500b4;
        public static final int no_showtimes_for_movie=0x7f0500b5;
        public static final int photo_picker_title=0x7f050091;
        public static final int photolist_event_title=0x7f050050;
        public static final int photolist_more_label=0x7f050054;
        public static final int photolist_movie_title=0x7f050053;
        public static final int photolist_place_title=0x7f050051;
        public static final int photolist_theater_title=0x7f050052;
        public static final int place_cell_many_related_event=0x7f050056;
        public static final int place_cell_one_related_event=0x7f050055;
        public static final int place_details_all_related_events_title=0x7f05005a;
        public static final int place_details_first_related_events_title=0x7f050059;
        public static final int place_details_menu_favorites_add=0x7f05005b;
        public static final int place_details_menu_favorites_remove=0x7f05005c;
        public static final int places_favorites_configure_submit=0x7f050060;
        public static final int places_favorites_configure_title=0x7f05005f;
        public static final int places_favorites_empty_text=0x7f05005e;
        public static final int places_favorites_empty_title=0x7f05005d;
        public static final int places_near=0x7f050002;
        public static final int places_no_place=0x7f050017;
        public static final int reviews_button_title=0x7f05004e;
        public static final int shareable_event_name=0x7f05003b;
        public static final int shareable_movie_name=0x7f05003d;
        public static final int shareable_place_name=0x7f05003c;
        public static final int sharing_send_facebook_error=0x7f050044;
        public static final int sharing_send_mail_error=0x7f05003e;
        public static final int sharing_send_sms_error=0x7f050040;
        public static final int sharing_send_twitter_error=0x7f050042;
        public static final int showtime_duration=0x7f0500ab;
        public static final int showtime_duration_onlyhours=0x7f0500aa;
        public static final int showtime_duration_onlyminutes=0x7f0500a9;
        public static final int showtime_duration_unknown=0x7f0500a8;
        public static final int showtime_starttime_anotherday=0x7f0500b0;
        public static final int showtime_starttime_nexttomorrow=0x7f0500af;
        public static final int showtime_starttime_today=0x7f0500ad;
        public static final int showtime_starttime_tomorrow=0x7f0500ae;
        public static final int showtime_starttime_unknown=0x7f0500ac;
        public static final int showtimes_nofavorite=0x7f05009c;
        public static final int showtimes_search_hint=0x7f05009b;
        public static final int showtimes_segmentedcontrol_favorites=0x7f05009a;
        public static final int showtimes_segmentedcontrol_proximity=0x7f050099;
        public static final int showtimes_tab_title=0x7f050096;
        public static final int sortir_notification_title=0x7f050093;
        public static final int theater_details_btn_favorites_add=0x7f0500a5;
        public static final int theater_details_btn_favorites_remove=0x7f0500a6;
        public static final int theater_details_menu_favorites_add=0x7f0500a3;
        public static final int theater_details_menu_favorites_remove=0x7f0500a4;
        public static final int theaters_favorites_configure_submit=0x7f0500a2;
        public static final int theaters_favorites_configure_title=0x7f0500a1;
        public static final int theaters_favorites_empty_text=0x7f0500a0;
        public static final int theaters_favorites_empty_title=0x7f05009f;
        public static final int theaters_no_theater=0x7f050018;
        public static final int theaters_segmentedcontrol_favorites=0x7f05009e;
        public static final int theaters_segmentedcontrol_proximity=0x7f05009d;
        public static final int theaters_tab_title=0x7f050097;
        public static final int yes=0x7f05001f;
    }
    public static final class style {
        public static final int ActionBarCompat=0x7f0a0005;
        public static final int ActionBarCompatHomeItem=0x7f0a000b;
        public static final int ActionBarCompatItem=0x7f0a000a;
        public static final int ActionBarCompatItemBase=0x7f0a0006;
        public static final int ActionBarCompatProgressIndicator=0x7f0a0007;
        public static final int ActionBarCompatTitle=0x7f0a0009;
        public static final int ActionBarCompatTitleBase=0x7f0a0008;
        public static final int DashboardButton=0x7f0a0000;
        public static final int DefaultPageSetup=0x7f0a0004;
        public static final int LocalTheme=0x7f0a0003;
        public static final int TabWidgetStyle=0x7f0a0001;
        public static final int TabWidgetStyle_TabWidget=0x7f0a0002;
        public static final int contact_response_label=0x7f0a0019;
        public static final int description_dialog_theme=0x7f0a0011;
        public static final int description_header_content=0x7f0a000e;
        public static final int description_place_address=0x7f0a000f;
        public static final int description_place_distance=0x7f0a0010;
        public static final int error_header=0x7f0a0014;
        public static final int filters_cell_label=0x7f0a000c;
        public static final int filters_dialog_theme=0x7f0a0017;
        public static final int local_header_title=0x7f0a000d;
        public static final int local_screen=0x7f0a0012;
        public static final int location_error_label=0x7f0a0015;
        public static final int location_reason_label=0x7f0a0016;
        public static final int refresh_header=0x7f0a0013;
        public static final int segmented_control=0x7f0a0018;
    }
    public static final class styleable {
        /** Attributes that can be used with a SegmentedRadioGroup.

           Includes the following attributes:

           <table border="2" width="85%" align="center" cellpadding="5">
               <colgroup align="left" />
               <colgroup align="left" />
               <tr>
                   <th>Attribute</th>
                   <th>Description</th>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#middleButtonBackground com.selvara.remoteimageloader:middleButtonBackground}</code></td>
                   <td></td>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#firstButtonBackground com.selvara.remoteimageloader:firstButtonBackground}</code></td>
                   <td></td>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#lastButtonBackground com.selvara.remoteimageloader:lastButtonBackground}</code></td>
                   <td></td>
               </tr>
           </table>
           @see #SegmentedRadioGroup_firstButtonBackground
           @see #SegmentedRadioGroup_lastButtonBackground
           @see #SegmentedRadioGroup_middleButtonBackground
        */
        public static final int[] SegmentedRadioGroup = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#lastButtonBackground}
          attribute's value can be found in the {@link #SegmentedRadioGroup} array.
          @attr name com.selvara.remoteimageloader:lastButtonBackground
        */
        public static final int SegmentedRadioGroup_lastButtonBackground = 1;
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#firstButtonBackground}
          attribute's value can be found in the {@link #SegmentedRadioGroup} array.
          @attr name com.selvara.remoteimageloader:firstButtonBackground
        */
        public static final int SegmentedRadioGroup_firstButtonBackground = 0;
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#middleButtonBackground}
          attribute's value can be found in the {@link #SegmentedRadioGroup} array.
          @attr name com.selvara.remoteimageloader:middleButtonBackground
        */
        public static final int SegmentedRadioGroup_middleButtonBackground = 2;
        /**  Specific attribute for CompoundButton.
         */
        public static final int[] CompoundButton = {
            0x01010107
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#button}
          attribute's value can be found in the {@link #CompoundButton} array.
          @attr name android:button
        */
        public static final int CompoundButton_android_button = 0;
        /** Attributes that can be used with a LocalTheme.

           Includes the following attributes:

           <table border="2" width="85%" align="center" cellpadding="5">
               <colgroup align="left" />
               <colgroup align="left" />
               <tr>
                   <th>Attribute</th>
                   <th>Description</th>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#actionbarCompatTitleStyle com.selvara.remoteimageloader:actionbarCompatTitleStyle}</code></td>
                   <td></td>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#actionbarCompatItemStyle com.selvara.remoteimageloader:actionbarCompatItemStyle}</code></td>
                   <td></td>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#actionbarCompatItemHomeStyle com.selvara.remoteimageloader:actionbarCompatItemHomeStyle}</code></td>
                   <td></td>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#actionbarCompatProgressIndicatorStyle com.selvara.remoteimageloader:actionbarCompatProgressIndicatorStyle}</code></td>
                   <td></td>
               </tr>
           </table>
           @see #LocalTheme_actionbarCompatItemHomeStyle
           @see #LocalTheme_actionbarCompatItemStyle
           @see #LocalTheme_actionbarCompatProgressIndicatorStyle
           @see #LocalTheme_actionbarCompatTitleStyle
        */
        public static final int[] LocalTheme = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#actionbarCompatItemHomeStyle}
          attribute's value can be found in the {@link #LocalTheme} array.
          @attr name com.selvara.remoteimageloader:actionbarCompatItemHomeStyle
        */
        public static final int LocalTheme_actionbarCompatItemHomeStyle = 2;
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#actionbarCompatItemStyle}
          attribute's value can be found in the {@link #LocalTheme} array.
          @attr name com.selvara.remoteimageloader:actionbarCompatItemStyle
        */
        public static final int LocalTheme_actionbarCompatItemStyle = 1;
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#actionbarCompatProgressIndicatorStyle}
          attribute's value can be found in the {@link #LocalTheme} array.
          @attr name com.selvara.remoteimageloader:actionbarCompatProgressIndicatorStyle
        */
        public static final int LocalTheme_actionbarCompatProgressIndicatorStyle = 3;
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#actionbarCompatTitleStyle}
          attribute's value can be found in the {@link #LocalTheme} array.
          @attr name com.selvara.remoteimageloader:actionbarCompatTitleStyle
        */
        public static final int LocalTheme_actionbarCompatTitleStyle = 0;
        /** Attributes that can be used with a BezelImageView.

           Includes the following attributes:

           <table border="2" width="85%" align="center" cellpadding="5">
               <colgroup align="left" />
               <colgroup align="left" />
               <tr>
                   <th>Attribute</th>
                   <th>Description</th>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#maskDrawable com.selvara.remoteimageloader:maskDrawable}</code></td>
                   <td></td>
               </tr>

               <tr>
                   <td><code>{@link com.selvara.remoteimageloader.R.attr#borderDrawable com.selvara.remoteimageloader:borderDrawable}</code></td>
                   <td></td>
               </tr>
           </table>
           @see #BezelImageView_borderDrawable
           @see #BezelImageView_maskDrawable
        */
        public static final int[] BezelImageView = {
            0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#borderDrawable}
          attribute's value can be found in the {@link #BezelImageView} array.
          @attr name com.selvara.remoteimageloader:borderDrawable
        */
        public static final int BezelImageView_borderDrawable = 1;
        /**
          <p>This symbol is the offset where the {@link com.selvara.remoteimageloader.R.attr#maskDrawable}
          attribute's value can be found in the {@link #BezelImageView} array.
          @attr name com.selvara.remoteimageloader:maskDrawable
        */
        public static final int BezelImageView_maskDrawable = 0;
    }
}
