package at.zenvebex.mapin;

public final class R {
    private R() {}

    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060051;
        public static int activity_vertical_margin=0x7f060052;
        public static int fab_margin=0x7f060093;
        public static int nav_header_height=0x7f060310;
        public static int nav_header_vertical_spacing=0x7f060311;

        private dimen() {}
    }

    public static final class drawable {
        public static int assets_icons_ic_about=0x7f070079;
        public static int assets_icons_ic_action_new=0x7f07007a;
        public static int assets_icons_ic_action_new_white=0x7f07007b;
        public static int assets_icons_ic_add=0x7f07007c;
        public static int assets_icons_ic_add_area=0x7f07007d;
        public static int assets_icons_ic_add_blue=0x7f07007e;
        public static int assets_icons_ic_add_line=0x7f07007f;
        public static int assets_icons_ic_address_green_filled=0x7f070080;
        public static int assets_icons_ic_back=0x7f070081;
        public static int assets_icons_ic_camera=0x7f070082;
        public static int assets_icons_ic_check_no=0x7f070083;
        public static int assets_icons_ic_check_yes=0x7f070084;
        public static int assets_icons_ic_checked=0x7f070085;
        public static int assets_icons_ic_checked_dark_no=0x7f070086;
        public static int assets_icons_ic_checked_dark_yes=0x7f070087;
        public static int assets_icons_ic_close=0x7f070088;
        public static int assets_icons_ic_close_blue=0x7f070089;
        public static int assets_icons_ic_collapsed=0x7f07008a;
        public static int assets_icons_ic_collection=0x7f07008b;
        public static int assets_icons_ic_color_select=0x7f07008c;
        public static int assets_icons_ic_delete=0x7f07008d;
        public static int assets_icons_ic_delete_blue=0x7f07008e;
        public static int assets_icons_ic_download=0x7f07008f;
        public static int assets_icons_ic_download_blue=0x7f070090;
        public static int assets_icons_ic_edit=0x7f070091;
        public static int assets_icons_ic_edit_blue=0x7f070092;
        public static int assets_icons_ic_expanded=0x7f070093;
        public static int assets_icons_ic_file_kml=0x7f070094;
        public static int assets_icons_ic_file_kmz=0x7f070095;
        public static int assets_icons_ic_globe=0x7f070096;
        public static int assets_icons_ic_gps=0x7f070097;
        public static int assets_icons_ic_home=0x7f070098;
        public static int assets_icons_ic_kml_folder=0x7f070099;
        public static int assets_icons_ic_kml_folder_opened=0x7f07009a;
        public static int assets_icons_ic_layer=0x7f07009b;
        public static int assets_icons_ic_link=0x7f07009c;
        public static int assets_icons_ic_list=0x7f07009d;
        public static int assets_icons_ic_location_found=0x7f07009e;
        public static int assets_icons_ic_location_found_active=0x7f07009f;
        public static int assets_icons_ic_map=0x7f0700a0;
        public static int assets_icons_ic_map_google=0x7f0700a1;
        public static int assets_icons_ic_map_offline=0x7f0700a2;
        public static int assets_icons_ic_map_opencyclemap=0x7f0700a3;
        public static int assets_icons_ic_map_openstreetmap=0x7f0700a4;
        public static int assets_icons_ic_metadata=0x7f0700a5;
        public static int assets_icons_ic_navigator=0x7f0700a6;
        public static int assets_icons_ic_overflowicon=0x7f0700a7;
        public static int assets_icons_ic_ovi_map=0x7f0700a8;
        public static int assets_icons_ic_pause=0x7f0700a9;
        public static int assets_icons_ic_place=0x7f0700aa;
        public static int assets_icons_ic_place_green=0x7f0700ab;
        public static int assets_icons_ic_play=0x7f0700ac;
        public static int assets_icons_ic_profile=0x7f0700ad;
        public static int assets_icons_ic_rating_empty=0x7f0700ae;
        public static int assets_icons_ic_rating_empty_white=0x7f0700af;
        public static int assets_icons_ic_rating_full=0x7f0700b0;
        public static int assets_icons_ic_save=0x7f0700b1;
        public static int assets_icons_ic_save_unable=0x7f0700b2;
        public static int assets_icons_ic_search_green=0x7f0700b3;
        public static int assets_icons_ic_share=0x7f0700b4;
        public static int assets_icons_ic_share_green=0x7f0700b5;
        public static int assets_icons_ic_sorting_alphabe_asc=0x7f0700b6;
        public static int assets_icons_ic_sorting_origin=0x7f0700b7;
        public static int ic_launcher_background=0x7f0700e8;
        public static int ic_menu_camera=0x7f0700ec;
        public static int ic_menu_gallery=0x7f0700ed;
        public static int ic_menu_manage=0x7f0700ee;
        public static int ic_menu_send=0x7f0700ef;
        public static int ic_menu_share=0x7f0700f0;
        public static int ic_menu_slideshow=0x7f0700f1;
        public static int launch_screen=0x7f0700fa;
        public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_blackgradient=0x7f070136;
        public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_blackgradientrotated=0x7f070137;
        public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_colorwheel=0x7f070138;
        public static int node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon=0x7f070139;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f07013a;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f07013b;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f07013c;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f07013d;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f07013e;
        public static int side_nav_bar=0x7f070151;

        private drawable() {}
    }

    public static final class id {
        public static int action_settings=0x7f08004c;
        public static int fab=0x7f0800c3;
        public static int imageView=0x7f0800ef;
        public static int nav_gallery=0x7f080144;
        public static int nav_home=0x7f080145;
        public static int nav_host_fragment=0x7f080146;
        public static int nav_slideshow=0x7f080148;
        public static int textView=0x7f0801e7;
        public static int toolbar=0x7f0801f6;

        private id() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port=0x7f090046;

        private integer() {}
    }

    public static final class layout {
        public static int app_bar_main=0x7f0b0020;
        public static int content_main=0x7f0b0022;
        public static int launch_screen=0x7f0b0037;
        public static int nav_header_main=0x7f0b006b;

        private layout() {}
    }

    public static final class menu {
        public static int activity_main_drawer=0x7f0d0000;
        public static int test_drawer=0x7f0d0001;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0e0000;
        public static int ic_launcher_foreground=0x7f0e0001;
        public static int ic_launcher_round=0x7f0e0002;

        private mipmap() {}
    }

    public static final class raw {
        public static int gpx2kml=0x7f100004;
        public static int ic_ge_arrow=0x7f100005;
        public static int ic_ge_arrow_reverse=0x7f100006;
        public static int ic_ge_campfire=0x7f100007;
        public static int ic_ge_campground=0x7f100008;
        public static int ic_ge_caution=0x7f100009;
        public static int ic_ge_convenience=0x7f10000a;
        public static int ic_ge_cycling=0x7f10000b;
        public static int ic_ge_dining=0x7f10000c;
        public static int ic_ge_dollar=0x7f10000d;
        public static int ic_ge_donut=0x7f10000e;
        public static int ic_ge_earthquake=0x7f10000f;
        public static int ic_ge_electronics=0x7f100010;
        public static int ic_ge_euro=0x7f100011;
        public static int ic_ge_falling_rocks=0x7f100012;
        public static int ic_ge_ferry=0x7f100013;
        public static int ic_ge_ferry_car=0x7f100014;
        public static int ic_ge_firedept=0x7f100015;
        public static int ic_ge_fishing=0x7f100016;
        public static int ic_ge_flag=0x7f100017;
        public static int ic_ge_forbidden=0x7f100018;
        public static int ic_ge_golf=0x7f100019;
        public static int ic_ge_grocery=0x7f10001a;
        public static int ic_ge_heliport=0x7f10001b;
        public static int ic_ge_hiker=0x7f10001c;
        public static int ic_ge_horsebackriding=0x7f10001d;
        public static int ic_ge_hospitals=0x7f10001e;
        public static int ic_ge_info=0x7f10001f;
        public static int ic_ge_info_circle=0x7f100020;
        public static int ic_ge_info_i=0x7f100021;
        public static int ic_ge_lodging=0x7f100022;
        public static int ic_ge_man=0x7f100023;
        public static int ic_ge_marina=0x7f100024;
        public static int ic_ge_mechanic=0x7f100025;
        public static int ic_ge_motorcycling=0x7f100026;
        public static int ic_ge_movies=0x7f100027;
        public static int ic_ge_open_diamond=0x7f100028;
        public static int ic_ge_parks=0x7f100029;
        public static int ic_ge_partly_cloudy=0x7f10002a;
        public static int ic_ge_phone=0x7f10002b;
        public static int ic_ge_play=0x7f10002c;
        public static int ic_ge_poi=0x7f10002d;
        public static int ic_ge_police=0x7f10002e;
        public static int ic_ge_polygon=0x7f10002f;
        public static int ic_ge_post_office=0x7f100030;
        public static int ic_ge_pushpin=0x7f100031;
        public static int ic_ge_rainy=0x7f100032;
        public static int ic_ge_ranger_station=0x7f100033;
        public static int ic_ge_realestate=0x7f100034;
        public static int ic_ge_sailing=0x7f100035;
        public static int ic_ge_salon=0x7f100036;
        public static int ic_ge_shaded_dot=0x7f100037;
        public static int ic_ge_shopping=0x7f100038;
        public static int ic_ge_ski=0x7f100039;
        public static int ic_ge_snack_bar=0x7f10003a;
        public static int ic_ge_snowflake_simple=0x7f10003b;
        public static int ic_ge_square=0x7f10003c;
        public static int ic_ge_star=0x7f10003d;
        public static int ic_ge_subway=0x7f10003e;
        public static int ic_ge_sunny=0x7f10003f;
        public static int ic_ge_swimming=0x7f100040;
        public static int ic_ge_target=0x7f100041;
        public static int ic_ge_toilets=0x7f100042;
        public static int ic_ge_track=0x7f100043;
        public static int ic_ge_trail=0x7f100044;
        public static int ic_ge_triangle=0x7f100045;
        public static int ic_ge_truck=0x7f100046;
        public static int ic_ge_volcano=0x7f100047;
        public static int ic_ge_water=0x7f100048;
        public static int ic_ge_webcam=0x7f100049;
        public static int ic_ge_wheel_chair_accessible=0x7f10004a;
        public static int ic_ge_woman=0x7f10004b;
        public static int ic_ge_yen=0x7f10004c;
        public static int ic_pin_circle=0x7f10004d;
        public static int ic_pin_diamond=0x7f10004e;
        public static int ic_pin_generic=0x7f10004f;
        public static int ic_pin_restaurant_asian=0x7f100050;
        public static int ic_pin_square=0x7f100051;
        public static int ic_pin_star=0x7f100052;
        public static int ic_pin_supermarket=0x7f100053;
        public static int ic_track=0x7f100054;
        public static int keep=0x7f100055;
        public static int kml2gpx=0x7f100056;
        public static int maps=0x7f100057;
        public static int pin_polygon=0x7f100058;
        public static int pin_polyline=0x7f100059;
        public static int pin_sharp_biz_bank_euro=0x7f10005a;
        public static int pin_sharp_biz_bar=0x7f10005b;
        public static int pin_sharp_biz_cafe=0x7f10005c;
        public static int pin_sharp_biz_camera=0x7f10005d;
        public static int pin_sharp_biz_flower=0x7f10005e;
        public static int pin_sharp_biz_gas=0x7f10005f;
        public static int pin_sharp_biz_hotel=0x7f100060;
        public static int pin_sharp_biz_house=0x7f100061;
        public static int pin_sharp_biz_music=0x7f100062;
        public static int pin_sharp_biz_shopping=0x7f100063;
        public static int pin_sharp_biz_theater=0x7f100064;
        public static int pin_sharp_trans_airport=0x7f100065;
        public static int pin_sharp_trans_bus=0x7f100066;
        public static int pin_sharp_trans_metro=0x7f100067;
        public static int pin_sharp_trans_motorcycle=0x7f100068;
        public static int pin_sharp_trans_parking=0x7f100069;
        public static int pin_sharp_trans_taxi=0x7f10006a;
        public static int pin_sharp_trans_train=0x7f10006b;
        public static int pin_sharp_trans_tram=0x7f10006c;
        public static int pin_sharp_trans_walking=0x7f10006d;

        private raw() {}
    }

    public static final class string {
        public static int action_settings=0x7f11001b;
        public static int app_name=0x7f11001e;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f110056;
        public static int default_web_client_id=0x7f11006c;
        public static int firebase_database_url=0x7f110074;
        public static int gcm_defaultSenderId=0x7f110075;
        public static int google_api_key=0x7f110076;
        public static int google_app_id=0x7f110077;
        public static int google_crash_reporting_api_key=0x7f110078;
        public static int google_storage_bucket=0x7f110079;
        public static int icon_photopoint=0x7f11007d;
        public static int menu_gallery=0x7f1100ab;
        public static int menu_home=0x7f1100ac;
        public static int menu_slideshow=0x7f1100ad;
        public static int nav_header_desc=0x7f1100f1;
        public static int nav_header_subtitle=0x7f1100f2;
        public static int nav_header_title=0x7f1100f3;
        public static int navigation_drawer_close=0x7f1100f4;
        public static int navigation_drawer_open=0x7f1100f5;
        public static int pin_sharp_biz_bank_dollar=0x7f110100;
        public static int pin_sharp_biz_bank_euro=0x7f110101;
        public static int pin_sharp_biz_bank_yen=0x7f110102;
        public static int pin_sharp_biz_bar=0x7f110103;
        public static int pin_sharp_biz_barber=0x7f110104;
        public static int pin_sharp_biz_cafe=0x7f110105;
        public static int pin_sharp_biz_camera=0x7f110106;
        public static int pin_sharp_biz_cinema=0x7f110107;
        public static int pin_sharp_biz_flower=0x7f110108;
        public static int pin_sharp_biz_food=0x7f110109;
        public static int pin_sharp_biz_gas=0x7f11010a;
        public static int pin_sharp_biz_gifts=0x7f11010b;
        public static int pin_sharp_biz_hardware=0x7f11010c;
        public static int pin_sharp_biz_hotel=0x7f11010d;
        public static int pin_sharp_biz_house=0x7f11010e;
        public static int pin_sharp_biz_music=0x7f11010f;
        public static int pin_sharp_biz_post_office=0x7f110110;
        public static int pin_sharp_biz_real_estate=0x7f110111;
        public static int pin_sharp_biz_restaurant_asian=0x7f110112;
        public static int pin_sharp_biz_restaurant_fastfood=0x7f110113;
        public static int pin_sharp_biz_restaurant_generic=0x7f110114;
        public static int pin_sharp_biz_shopping=0x7f110115;
        public static int pin_sharp_biz_social=0x7f110116;
        public static int pin_sharp_biz_supermarket=0x7f110117;
        public static int pin_sharp_biz_theater=0x7f110118;
        public static int pin_sharp_biz_tv=0x7f110119;
        public static int pin_sharp_biz_video=0x7f11011a;
        public static int pin_sharp_crisis_air_quality=0x7f11011b;
        public static int pin_sharp_crisis_animal=0x7f11011c;
        public static int pin_sharp_crisis_biohazard=0x7f11011d;
        public static int pin_sharp_crisis_caution=0x7f11011e;
        public static int pin_sharp_crisis_chemical=0x7f11011f;
        public static int pin_sharp_crisis_civil=0x7f110120;
        public static int pin_sharp_crisis_crime=0x7f110121;
        public static int pin_sharp_crisis_cyclone_strong=0x7f110122;
        public static int pin_sharp_crisis_cyclone_weak=0x7f110123;
        public static int pin_sharp_crisis_death=0x7f110124;
        public static int pin_sharp_crisis_earthquake=0x7f110125;
        public static int pin_sharp_crisis_electrical=0x7f110126;
        public static int pin_sharp_crisis_epicenter=0x7f110127;
        public static int pin_sharp_crisis_explosion=0x7f110128;
        public static int pin_sharp_crisis_fire=0x7f110129;
        public static int pin_sharp_crisis_flood=0x7f11012a;
        public static int pin_sharp_crisis_hurricane_strong=0x7f11012b;
        public static int pin_sharp_crisis_hurricane_weak=0x7f11012c;
        public static int pin_sharp_crisis_infestation_monsters=0x7f11012d;
        public static int pin_sharp_crisis_infestation_rodents=0x7f11012e;
        public static int pin_sharp_crisis_infestation_tropical=0x7f11012f;
        public static int pin_sharp_crisis_landslide=0x7f110130;
        public static int pin_sharp_crisis_missing_person=0x7f110131;
        public static int pin_sharp_crisis_nuclear_atomic=0x7f110132;
        public static int pin_sharp_crisis_nuclear_radioactive=0x7f110133;
        public static int pin_sharp_crisis_poison_gas=0x7f110134;
        public static int pin_sharp_crisis_pollution_spill=0x7f110135;
        public static int pin_sharp_crisis_power_outage=0x7f110136;
        public static int pin_sharp_crisis_temperature=0x7f110137;
        public static int pin_sharp_crisis_tornado=0x7f110138;
        public static int pin_sharp_crisis_tornado_alt=0x7f110139;
        public static int pin_sharp_crisis_tsunami=0x7f11013a;
        public static int pin_sharp_crisis_volcano=0x7f11013b;
        public static int pin_sharp_crisis_water_drought=0x7f11013c;
        public static int pin_sharp_crisis_water_quality=0x7f11013d;
        public static int pin_sharp_crisis_wind=0x7f11013e;
        public static int pin_sharp_crisis_wind_alt=0x7f11013f;
        public static int pin_sharp_fac_animal_shelter=0x7f110140;
        public static int pin_sharp_fac_flag=0x7f110141;
        public static int pin_sharp_fac_headquarters=0x7f110142;
        public static int pin_sharp_fac_help=0x7f110143;
        public static int pin_sharp_fac_info=0x7f110144;
        public static int pin_sharp_fac_info_alt=0x7f110145;
        public static int pin_sharp_fac_medical=0x7f110146;
        public static int pin_sharp_fac_parking=0x7f110147;
        public static int pin_sharp_fac_phone=0x7f110148;
        public static int pin_sharp_fac_poi=0x7f110149;
        public static int pin_sharp_fac_police=0x7f11014a;
        public static int pin_sharp_fac_shower=0x7f11014b;
        public static int pin_sharp_fac_wc_men=0x7f11014c;
        public static int pin_sharp_fac_wc_unisex=0x7f11014d;
        public static int pin_sharp_fac_wc_women=0x7f11014e;
        public static int pin_sharp_fac_wheelchair=0x7f11014f;
        public static int pin_sharp_rec_baseball=0x7f110150;
        public static int pin_sharp_rec_basketball=0x7f110151;
        public static int pin_sharp_rec_bowling=0x7f110152;
        public static int pin_sharp_rec_canoe=0x7f110153;
        public static int pin_sharp_rec_cricket=0x7f110154;
        public static int pin_sharp_rec_fish=0x7f110155;
        public static int pin_sharp_rec_football=0x7f110156;
        public static int pin_sharp_rec_golf=0x7f110157;
        public static int pin_sharp_rec_hiking=0x7f110158;
        public static int pin_sharp_rec_hiking_trail=0x7f110159;
        public static int pin_sharp_rec_horse=0x7f11015a;
        public static int pin_sharp_rec_kayak=0x7f11015b;
        public static int pin_sharp_rec_mountain=0x7f11015c;
        public static int pin_sharp_rec_park=0x7f11015d;
        public static int pin_sharp_rec_picnic=0x7f11015e;
        public static int pin_sharp_rec_playground=0x7f11015f;
        public static int pin_sharp_rec_racetrack=0x7f110160;
        public static int pin_sharp_rec_sailing=0x7f110161;
        public static int pin_sharp_rec_soccer=0x7f110162;
        public static int pin_sharp_rec_spa=0x7f110163;
        public static int pin_sharp_rec_stadium=0x7f110164;
        public static int pin_sharp_rec_swim=0x7f110165;
        public static int pin_sharp_rec_tennis=0x7f110166;
        public static int pin_sharp_rec_viewing_platform=0x7f110167;
        public static int pin_sharp_rec_viewing_tower=0x7f110168;
        public static int pin_sharp_rec_vista=0x7f110169;
        public static int pin_sharp_rec_vista_half=0x7f11016a;
        public static int pin_sharp_rec_winte_crosscountry=0x7f11016b;
        public static int pin_sharp_rec_winter_ski=0x7f11016c;
        public static int pin_sharp_rec_winter_skilift=0x7f11016d;
        public static int pin_sharp_rec_winter_sled=0x7f11016e;
        public static int pin_sharp_rec_winter_snow=0x7f11016f;
        public static int pin_sharp_trans_airport=0x7f110170;
        public static int pin_sharp_trans_bicycle=0x7f110171;
        public static int pin_sharp_trans_boat_launch=0x7f110172;
        public static int pin_sharp_trans_bus=0x7f110173;
        public static int pin_sharp_trans_cablecar=0x7f110174;
        public static int pin_sharp_trans_canoe=0x7f110175;
        public static int pin_sharp_trans_car_ferry=0x7f110176;
        public static int pin_sharp_trans_enclosed_traffic=0x7f110177;
        public static int pin_sharp_trans_ferry=0x7f110178;
        public static int pin_sharp_trans_funicular=0x7f110179;
        public static int pin_sharp_trans_helicopter=0x7f11017a;
        public static int pin_sharp_trans_lighthouse=0x7f11017b;
        public static int pin_sharp_trans_marina=0x7f11017c;
        public static int pin_sharp_trans_marine=0x7f11017d;
        public static int pin_sharp_trans_metro=0x7f11017e;
        public static int pin_sharp_trans_monorail=0x7f11017f;
        public static int pin_sharp_trans_moped=0x7f110180;
        public static int pin_sharp_trans_motorcycle=0x7f110181;
        public static int pin_sharp_trans_parking=0x7f110182;
        public static int pin_sharp_trans_rec_beach=0x7f110183;
        public static int pin_sharp_trans_steam_train=0x7f110184;
        public static int pin_sharp_trans_taxi=0x7f110185;
        public static int pin_sharp_trans_train=0x7f110186;
        public static int pin_sharp_trans_tram=0x7f110187;
        public static int pin_sharp_trans_tram_alt=0x7f110188;
        public static int pin_sharp_trans_truck=0x7f110189;
        public static int pin_sharp_trans_tunnel=0x7f11018a;
        public static int pin_sharp_trans_walking=0x7f11018b;
        public static int pin_sharp_weather_chance_rain=0x7f11018c;
        public static int pin_sharp_weather_cloudy=0x7f11018d;
        public static int pin_sharp_weather_fog=0x7f11018e;
        public static int pin_sharp_weather_partly_cloudy=0x7f11018f;
        public static int pin_sharp_weather_rain=0x7f110190;
        public static int pin_sharp_weather_sleet=0x7f110191;
        public static int pin_sharp_weather_snow=0x7f110192;
        public static int pin_sharp_weather_sunny=0x7f110193;
        public static int pin_sharp_weather_thunder=0x7f110194;
        public static int pin_sharp_weather_wind=0x7f110195;
        public static int pin_sharp_wht_blank_maps=0x7f110196;
        public static int pin_sharp_wht_circle_blank=0x7f110197;
        public static int pin_sharp_wht_diamond_blank=0x7f110198;
        public static int pin_sharp_wht_square_blank=0x7f110199;
        public static int pin_sharp_wht_star_blank=0x7f11019a;
        public static int project_id=0x7f11019c;
        public static int react_native_dev_server_ip=0x7f1101a0;
        public static int title_activity_test_drawer=0x7f1101b9;

        private string() {}
    }

    public static final class style {
        public static int AppTheme=0x7f12000d;
        public static int AppTheme_AppBarOverlay=0x7f12000e;
        public static int AppTheme_NoActionBar=0x7f12000f;
        public static int AppTheme_PopupOverlay=0x7f120010;

        private style() {}
    }
}
