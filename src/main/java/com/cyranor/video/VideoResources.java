/*
 * Maps resource names to integer identifiers. The names are grouped into nested holder classes,
 * one per kind: animations, arrays, attributes, colors, dimensions, drawables, view ids, layouts,
 * strings and styles. A styleable group adds index constants and attribute arrays. The file has no
 * methods, no instances and no call order. Every value is set when its nested class is first
 * initialized, and callers just read fields such as VideoResources.id.btn_add. Within each holder
 * the values rise with the names, and each kind uses its own numeric range, so no identifier
 * outside styleable appears under two kinds.
 */
package com.cyranor.video;

/**
 * Serves only as a namespace. It is final and has a private constructor, so it can't be subclassed
 * or instantiated. All content lives in the static nested classes, each reached by a qualified
 * name. The fields are static but not final, so the compiler does not inline them as constants.
 * Each read goes to the field at run time, and none of them can be used as a case label in a
 * switch statement.
 */
public final class VideoResources {
    /**
     * Holds the identifiers for animation resources. There are two entries, declared in name order
     * with consecutive values.
     */
    public static final class anim {
        /**
         * Paired with top_exit: 2130772050 here and 2130772051 there, one apart because they sit
         * next to each other in name order.
         */
        public static int top_enter = 2130772050;
        public static int top_exit = 2130772051;

        /**
         * The private constructor leaves this holder usable only through its static fields. Every
         * other nested holder repeats the same pattern.
         */
        private anim() {
        }
    }

    /**
     * Holds array resource identifiers. It has a single entry, with a value in its own range near
     * 2130903064, apart from the neighbouring kinds.
     */
    public static final class array {
        /**
         * Only the identifier of the array is kept here. The text entries are obtained by passing
         * this number to a resource lookup, not by reading anything in this class.
         */
        public static int video_speed_texts = 2130903064;

        private array() {
        }
    }

    /**
     * Holds the identifiers of custom view attributes. These exact values are copied, in a fixed
     * order, into the two int arrays in styleable. An edit to one of these numbers must be
     * mirrored there, or a lookup by array index will no longer line up with the attribute it
     * names.
     */
    public static final class attr {
        /**
         * 2130968655 is element 0 of styleable.CircleProgressView, which is why
         * CircleProgressView_backgroundCircleWidth is 0.
         */
        public static int backgroundCircleWidth = 2130968655;
        /**
         * 2130968656 is element 1 of styleable.CircleProgressView, which is the value of
         * CircleProgressView_backgroundColor.
         */
        public static int backgroundColor = 2130968656;
        public static int circleWidth = 2130968813;
        public static int color = 2130968836;
        /**
         * 2130968920 is element 0 of styleable.WaveCutView. The WaveCutView attributes are
         * interleaved here with the CircleProgressView ones because the whole group is sorted by
         * name.
         */
        public static int defaultColor = 2130968920;
        /**
         * The name is generic, but its value 2130969081 appears only in styleable.WaveCutView, at
         * index 1, and not in CircleProgressView.
         */
        public static int height = 2130969081;
        /**
         * 2130969450 lands at index 4 in CircleProgressView because it is the fifth smallest of
         * that array's nine values.
         */
        public static int progress = 2130969450;
        public static int res = 2130969482;
        public static int selectedColor = 2130969506;
        public static int textColor = 2130969700;
        public static int textPrefix = 2130969711;
        public static int textSize = 2130969712;
        public static int textSuffix = 2130969714;
        /**
         * The largest attribute value, 2130969803. It is the last entry in both name order and
         * value order, and it sits at WaveCutView index 4.
         */
        public static int wave_width = 2130969803;

        private attr() {
        }
    }

    /**
     * Holds color identifiers, ordered by name with rising values: text_color is 2131100203 and
     * white is 2131100339. The gaps between neighbours vary, so a value can't be computed from
     * another by adding a fixed step.
     */
    public static final class color {
        public static int text_color = 2131100203;
        public static int text_stroke_color = 2131100206;
        public static int video_cut_bar_background = 2131100317;
        public static int video_cut_bar_foreground = 2131100318;
        public static int video_edit_effect_background = 2131100320;
        public static int video_edit_effect_category_text_normal = 2131100321;
        public static int video_page_background = 2131100323;
        public static int video_speed_background = 2131100324;
        /**
         * The last and largest color value. It stays below the dimen range that starts at
         * 2131165400.
         */
        public static int white = 2131100339;

        private color() {
        }
    }

    /**
     * Holds dimension identifiers. All seven values fall between 2131165400 and 2131165437 and
     * rise with the names.
     */
    public static final class dimen {
        public static int effect_category_height = 2131165400;
        public static int effect_category_size = 2131165401;
        public static int effect_item_size = 2131165402;
        public static int effect_item_text_width = 2131165403;
        public static int filter_icon_size = 2131165418;
        public static int filter_item_size = 2131165419;
        /**
         * Its value 2131165437 is well above filter_item_size at 2131165419. Neighbours in this
         * file are not guaranteed to be consecutive, so no value may be derived from another.
         */
        public static int layout_edit_bottom_height = 2131165437;

        private dimen() {
        }
    }

    /**
     * Holds drawable identifiers, sorted by the characters of their names rather than by any
     * number inside them. The values follow that same character order.
     */
    public static final class drawable {
        public static int a1 = 2131230736;
        public static int a2 = 2131230737;
        public static int a3 = 2131230738;
        public static int a4 = 2131230739;
        public static int a5 = 2131230740;
        public static int a6 = 2131230741;
        public static int a7 = 2131230742;
        public static int a8 = 2131230743;
        public static int b1 = 2131230839;
        public static int b2 = 2131230840;
        public static int b3 = 2131230841;
        public static int b4 = 2131230842;
        public static int b5 = 2131230843;
        public static int b6 = 2131230844;
        public static int b7 = 2131230845;
        public static int b8 = 2131230846;
        public static int b9 = 2131230847;
        /**
         * The bg_ names continue straight after the numbered b entries, at 2131230851. Sorting is
         * by character, so a prefix-sharing name can come right after a numbered run.
         */
        public static int bg_button_brown_round = 2131230851;
        public static int bg_default_image = 2131230852;
        public static int bg_progress_round = 2131230861;
        public static int bg_seekbar_progress = 2131230865;
        public static int bg_video_edit_effect_cancel = 2131230870;
        public static int bg_video_speed = 2131230871;
        public static int bg_video_speed_select = 2131230872;
        public static int bigicon_center = 2131230874;
        public static int bigicon_timeout_small = 2131230875;
        public static int btn_dialog_del_normal = 2131230908;
        public static int btn_dialog_edit_normal = 2131230909;
        public static int btn_dialog_edit_pressed = 2131230910;
        public static int btn_dialog_horizontal_normal = 2131230911;
        public static int btn_dialog_horizontal_pressed = 2131230912;
        public static int btn_dialog_scale_normal = 2131230913;
        public static int btn_dialog_scale_pressed = 2131230914;
        public static int btn_dialog_vertical_normal = 2131230915;
        public static int btn_dialog_vertical_pressed = 2131230916;
        public static int c1 = 2131230945;
        public static int c2 = 2131230946;
        public static int c3 = 2131230947;
        public static int c4 = 2131230948;
        public static int c5 = 2131230949;
        public static int c6 = 2131230950;
        public static int c7 = 2131230951;
        public static int camera_delete = 2131230954;
        public static int camera_play = 2131230955;
        public static int camera_rotate = 2131230956;
        public static int camera_scaling = 2131230957;
        public static int camera_select_normal = 2131230958;
        public static int camera_select_selected = 2131230959;
        public static int color_050505_radiu_10_bg = 2131231027;
        public static int color_efefef_radius_100_bg = 2131231028;
        public static int color_fc4253_radius_7_bg = 2131231029;
        public static int edit_picture = 2131231072;
        public static int graffiti_blue = 2131231080;
        public static int graffiti_green = 2131231081;
        public static int graffiti_red = 2131231082;
        public static int graffiti_white = 2131231083;
        public static int graffiti_yellow = 2131231084;
        public static int ic_menu_back = 2131231293;
        public static int ic_menu_cancel = 2131231294;
        public static int ic_menu_forward = 2131231295;
        public static int ic_menu_more = 2131231296;
        public static int ic_menu_sync = 2131231297;
        public static int ic_video_effect_selected = 2131231487;
        public static int ic_video_filter_selected = 2131231488;
        public static int icon_video_change_ok = 2131231525;
        public static int icon_video_circle = 2131231526;
        public static int icon_video_crop_music = 2131231527;
        public static int icon_video_cut_back = 2131231528;
        public static int icon_video_cut_music_selected = 2131231529;
        public static int icon_video_cut_rotate = 2131231530;
        public static int icon_video_cut_speed = 2131231531;
        public static int icon_video_edit_cut = 2131231532;
        public static int icon_video_edit_effect = 2131231533;
        public static int icon_video_edit_filter = 2131231534;
        public static int icon_video_edit_music = 2131231535;
        public static int icon_video_edit_placeholder = 2131231536;
        public static int icon_video_edit_play = 2131231537;
        public static int icon_video_edit_speed = 2131231538;
        public static int icon_video_edit_stickers = 2131231539;
        public static int icon_video_edit_subtitle = 2131231540;
        public static int icon_video_music_volume = 2131231541;
        public static int icon_video_ok = 2131231542;
        public static int image_filter_select_background = 2131231557;
        public static int ok = 2131231640;
        /**
         * Character order places style10, at 2131231740, between style1, at 2131231739, and
         * style2, at 2131231741. Code that walks these fields expecting numeric order by suffix
         * would pick style10 second.
         */
        public static int style1 = 2131231739;
        public static int style10 = 2131231740;
        public static int style2 = 2131231741;
        public static int style3 = 2131231742;
        public static int style4 = 2131231743;
        public static int style5 = 2131231744;
        public static int style6 = 2131231745;
        public static int style7 = 2131231746;
        public static int style8 = 2131231747;
        public static int style9 = 2131231748;
        public static int subtitle_size_bg = 2131231749;
        public static int subtitle_size_bg_selected = 2131231750;
        /**
         * textsize1 through textsize6 run from 2131231762 to 2131231767, consecutive values one
         * apart. This holds only because no other name sorts between them.
         */
        public static int textsize1 = 2131231762;
        public static int textsize2 = 2131231763;
        public static int textsize3 = 2131231764;
        public static int textsize4 = 2131231765;
        public static int textsize5 = 2131231766;
        /**
         * The highest drawable value, 2131231767. It stays under the id range that begins at
         * 2131296572.
         */
        public static int textsize6 = 2131231767;

        private drawable() {
        }
    }

    /**
     * Holds view identifiers used to find views inside layouts. Several names here also exist in
     * string with different numbers, so the enclosing class decides which resource a name refers
     * to.
     */
    public static final class id {
        public static int bigicon_play = 2131296572;
        /**
         * btn_add here is 2131296626, while string.btn_add is 2131755220. Passing one where the
         * other is expected would look up an unrelated resource or none at all.
         */
        public static int btn_add = 2131296626;
        public static int btn_adjust = 2131296627;
        public static int btn_blur = 2131296630;
        public static int btn_collection = 2131296634;
        public static int btn_color_balance = 2131296635;
        public static int btn_crop = 2131296637;
        public static int btn_curve = 2131296641;
        public static int btn_customize = 2131296642;
        public static int btn_edit_back = 2131296648;
        public static int btn_edit_cut = 2131296649;
        public static int btn_edit_effect = 2131296650;
        public static int btn_edit_filter = 2131296651;
        public static int btn_edit_next = 2131296652;
        public static int btn_edit_speed = 2131296653;
        public static int btn_edit_text = 2131296654;
        public static int btn_effect = 2131296655;
        public static int btn_filter = 2131296658;
        public static int btn_flip = 2131296661;
        public static int btn_horizontal = 2131296664;
        public static int btn_horizontal_perspective = 2131296665;
        public static int btn_hue_saturation = 2131296666;
        public static int btn_internal = 2131296668;
        public static int btn_publish = 2131296678;
        public static int btn_ratio = 2131296679;
        public static int btn_rotate = 2131296685;
        public static int btn_save = 2131296686;
        public static int btn_select_music = 2131296688;
        public static int btn_setting = 2131296692;
        public static int btn_start = 2131296696;
        public static int btn_stretch = 2131296700;
        public static int btn_texture = 2131296704;
        public static int btn_tone_separation = 2131296705;
        public static int btn_toolbox = 2131296706;
        public static int btn_toolbox_back = 2131296707;
        public static int btn_vertical_perspective = 2131296709;
        public static int container = 2131297035;
        public static int cover_add_text = 2131297046;
        public static int cover_checked_image = 2131297047;
        public static int cover_image = 2131297048;
        public static int cover_render_view = 2131297049;
        public static int crop_progress = 2131297050;
        public static int crop_type = 2131297051;
        public static int cv_crop_progress = 2131297074;
        public static int dialog_container = 2131297146;
        public static int ed_content = 2131297196;
        public static int et_bubble_input = 2131297247;
        public static int filter_recycler = 2131297295;
        public static int fl_content_root = 2131297300;
        public static int fragment_container = 2131297321;
        public static int fragment_content = 2131297323;
        public static int frame_recycler = 2131297345;
        /**
         * An uppercase letter sorts before lowercase letters in character order. That is why
         * glImageView at 2131297392 comes before the imageView entries here, which start at
         * 2131297711.
         */
        public static int glImageView = 2131297392;
        public static int imageView = 2131297711;
        public static int imageView1 = 2131297712;
        public static int image_cop_view = 2131297714;
        public static int image_path = 2131297718;
        public static int image_preview = 2131297719;
        public static int item_category_name = 2131297732;
        public static int item_category_root = 2131297733;
        public static int item_cover_root = 2131297734;
        public static int item_effect_image = 2131297735;
        public static int item_effect_name = 2131297736;
        public static int item_effect_panel = 2131297737;
        public static int item_effect_root = 2131297738;
        public static int item_filter_image = 2131297739;
        public static int item_filter_name = 2131297740;
        public static int item_filter_panel = 2131297741;
        public static int item_filter_root = 2131297742;
        public static int iv_cut_music_save = 2131297769;
        public static int iv_cut_video_play = 2131297770;
        public static int iv_edit_bar_left = 2131297773;
        public static int iv_edit_bar_right = 2131297774;
        public static int iv_video_play = 2131297802;
        public static int iv_volume_change_save = 2131297805;
        public static int layout_bottom = 2131297822;
        public static int layout_button = 2131297823;
        public static int layout_content = 2131297826;
        public static int layout_cut_change = 2131297827;
        public static int layout_effect = 2131297829;
        public static int layout_filter_content = 2131297830;
        public static int layout_filter_title = 2131297831;
        public static int layout_player = 2131297835;
        public static int layout_progress = 2131297837;
        public static int layout_select_page = 2131297838;
        public static int layout_speed = 2131297842;
        public static int layout_video = 2131297846;
        public static int layout_volume_change = 2131297849;
        public static int list_video_edit_effect = 2131297868;
        public static int list_video_edit_effect_category = 2131297869;
        public static int list_video_edit_filter = 2131297870;
        public static int ll_bubble_eight = 2131297874;
        public static int ll_bubble_five = 2131297875;
        public static int ll_bubble_four = 2131297876;
        public static int ll_bubble_one = 2131297877;
        public static int ll_bubble_seven = 2131297878;
        public static int ll_bubble_six = 2131297879;
        public static int ll_bubble_three = 2131297880;
        public static int ll_bubble_two = 2131297881;
        public static int ll_edit_picture = 2131297885;
        public static int ll_edit_seekbar = 2131297886;
        public static int ll_play_video = 2131297894;
        public static int ll_text_wrap = 2131297896;
        public static int local_music_recycler = 2131297911;
        public static int music_layout = 2131298170;
        public static int pasterview = 2131298312;
        public static int recycler_view = 2131298526;
        public static int renderGlImageView = 2131298565;
        public static int render_relative_layout = 2131298566;
        public static int rl_content_root = 2131298710;
        public static int rl_title = 2131298732;
        public static int sb_select_effect = 2131298749;
        public static int sb_volume_background = 2131298750;
        public static int sb_volume_background_text = 2131298751;
        public static int sb_volume_source = 2131298752;
        /**
         * squareBar1, at 2131298984, precedes squareProgressBar1, at 2131298985, because B sorts
         * before P. The two differ by one since nothing sorts between them.
         */
        public static int squareBar1 = 2131298984;
        public static int squareProgressBar1 = 2131298985;
        public static int subtitle_image = 2131299288;
        public static int subtitle_recycler = 2131299295;
        public static int subtitle_size_recycler = 2131299296;
        public static int text_edit_sticker = 2131299424;
        public static int text_edit_subtitle = 2131299425;
        public static int text_progress = 2131299428;
        public static int tv_action_done = 2131299536;
        public static int tv_audio_current = 2131299546;
        public static int tv_audio_duration = 2131299547;
        public static int tv_confirm = 2131299565;
        public static int tv_content = 2131299566;
        public static int tv_crop_progress = 2131299567;
        /**
         * tv_currentTime, at 2131299568, follows tv_crop_progress, at 2131299567. The comparison
         * is decided at the second differing character, r before u, and not by any word boundary.
         */
        public static int tv_currentTime = 2131299568;
        public static int tv_end_time = 2131299575;
        public static int tv_show_count = 2131299603;
        public static int tv_start_time = 2131299609;
        public static int tv_totalTime = 2131299615;
        public static int tv_video_current = 2131299621;
        public static int tv_video_cut_rotation = 2131299622;
        public static int tv_video_cut_selected = 2131299623;
        public static int tv_video_cut_speed_bar_visible = 2131299624;
        public static int tv_video_duration = 2131299625;
        public static int video_cover_back = 2131299714;
        public static int video_cover_layout = 2131299715;
        public static int video_crop_back = 2131299716;
        public static int video_crop_music_text = 2131299717;
        public static int video_crop_ok = 2131299718;
        public static int video_crop_speed_bar = 2131299719;
        public static int video_crop_view_bar = 2131299720;
        public static int video_edit_speed_bar = 2131299747;
        public static int video_player_view = 2131299817;
        public static int video_preview = 2131299824;
        public static int video_text_layout = 2131299868;
        /**
         * The largest view id is 2131299937. Any new id must keep the ascending order that the
         * rest of this group follows.
         */
        public static int wave_cut_view = 2131299937;

        private id() {
        }
    }

    /**
     * Holds layout identifiers. Each entry names a layout resource as a whole, while the id group
     * names the single views inside such layouts.
     */
    public static final class layout {
        public static int activity_cover_render = 2131492925;
        public static int activity_image_edit = 2131492961;
        public static int activity_image_preview = 2131492962;
        public static int activity_multi_video = 2131492973;
        public static int activity_video_crop = 2131493037;
        public static int activity_video_edit_layout = 2131493040;
        public static int activity_video_render = 2131493043;
        public static int edit_bar_layout = 2131493151;
        public static int edit_bar_two_layout = 2131493152;
        public static int fragment_image_crop = 2131493171;
        public static int fragment_image_edit = 2131493172;
        public static int fragment_image_filter = 2131493173;
        public static int fragment_image_toolbox = 2131493175;
        public static int fragment_multi_video = 2131493179;
        public static int fragment_video_crop = 2131493193;
        public static int fragment_video_edit = 2131493194;
        public static int item_cover_imagview = 2131493278;
        public static int item_image_filter_division = 2131493279;
        public static int item_image_filter_view = 2131493280;
        public static int item_paster = 2131493286;
        public static int item_subtitle_imagview = 2131493294;
        public static int item_subtitle_size_imagview = 2131493295;
        public static int item_video_effect_category_view = 2131493296;
        public static int item_video_effect_view = 2131493297;
        public static int item_video_filter_view = 2131493298;
        public static int ll_play_video_view = 2131493304;
        public static int pop_bubble_edit_view = 2131493405;
        public static int pop_bubble_view = 2131493406;
        public static int pop_paster_view = 2131493407;
        public static int pop_phone_tip = 2131493408;
        public static int rl_current_layout = 2131493449;
        public static int rl_edit_content = 2131493450;
        public static int view_image_crop_button = 2131493580;
        public static int view_image_crop_progress = 2131493581;
        public static int view_image_filter_title = 2131493582;
        public static int view_image_fragment_button = 2131493583;
        public static int view_image_toolbox_button = 2131493584;
        public static int view_image_toolbox_layout = 2131493585;
        public static int view_input_dialog = 2131493586;
        public static int view_music_cut = 2131493587;
        public static int view_video_filter = 2131493598;
        public static int view_volume_change = 2131493599;
        /**
         * The last layout value, 2131493604. It is still far below the string range starting at
         * 2131755101, so layout and string identifiers cannot collide.
         */
        public static int widget_progressbarview = 2131493604;

        private layout() {
        }
    }

    /**
     * Holds string identifiers. The group reuses many names that appear in id, each with a
     * different value taken from this group's own range.
     */
    public static final class string {
        public static int app_name = 2131755101;
        /**
         * btn_add here is 2131755220 and differs from id.btn_add, 2131296626. Each kind carries
         * its own numbering even when the names match.
         */
        public static int btn_add = 2131755220;
        public static int btn_adjust = 2131755221;
        public static int btn_blur = 2131755222;
        public static int btn_collection = 2131755223;
        public static int btn_color_balance = 2131755224;
        public static int btn_crop = 2131755225;
        public static int btn_curve = 2131755226;
        public static int btn_customize = 2131755227;
        public static int btn_effect = 2131755231;
        public static int btn_filter = 2131755232;
        public static int btn_flip = 2131755233;
        public static int btn_horizontal = 2131755234;
        public static int btn_horizontal_perspective = 2131755235;
        public static int btn_hue_saturation = 2131755236;
        public static int btn_internal = 2131755237;
        public static int btn_ratio = 2131755239;
        public static int btn_rotate = 2131755240;
        public static int btn_save = 2131755241;
        public static int btn_setting = 2131755242;
        public static int btn_stretch = 2131755244;
        public static int btn_texture = 2131755245;
        public static int btn_tone_separation = 2131755246;
        public static int btn_toolbox = 2131755247;
        public static int btn_toolbox_back = 2131755248;
        public static int btn_vertical_perspective = 2131755249;
        public static int double_click_input_text = 2131755901;
        public static int video_crop_finish = 2131758173;
        public static int video_crop_next = 2131758174;
        public static int video_crop_progress_tips = 2131758175;
        public static int video_crop_selected_error = 2131758176;
        public static int video_crop_selected_time = 2131758177;
        public static int video_crop_time_120 = 2131758178;
        public static int video_crop_time_15 = 2131758179;
        public static int video_cut_music_title = 2131758181;
        public static int video_edit_1 = 2131758183;
        public static int video_edit_2 = 2131758184;
        public static int video_edit_3 = 2131758185;
        public static int video_edit_4 = 2131758186;
        public static int video_edit_5 = 2131758187;
        public static int video_edit_6 = 2131758188;
        public static int video_edit_back_press = 2131758190;
        public static int video_edit_cancel = 2131758191;
        public static int video_edit_content = 2131758192;
        public static int video_edit_cut_music = 2131758193;
        public static int video_edit_effect = 2131758194;
        public static int video_edit_effect_cancel = 2131758195;
        public static int video_edit_effect_category_filter = 2131758196;
        public static int video_edit_effect_category_time = 2131758197;
        public static int video_edit_effect_hint = 2131758198;
        public static int video_edit_filter = 2131758199;
        /**
         * Character order puts video_edit_filter_1, at 2131758200, before video_edit_filter_10, at
         * 2131758201, and video_edit_filter_2 comes only at 2131758210. A loop that adds an offset
         * to the first value would not reach the filters in numeric suffix order.
         */
        public static int video_edit_filter_1 = 2131758200;
        public static int video_edit_filter_10 = 2131758201;
        public static int video_edit_filter_11 = 2131758202;
        public static int video_edit_filter_12 = 2131758203;
        public static int video_edit_filter_13 = 2131758204;
        public static int video_edit_filter_14 = 2131758205;
        public static int video_edit_filter_15 = 2131758206;
        public static int video_edit_filter_16 = 2131758207;
        public static int video_edit_filter_17 = 2131758208;
        public static int video_edit_filter_18 = 2131758209;
        public static int video_edit_filter_2 = 2131758210;
        public static int video_edit_filter_3 = 2131758211;
        public static int video_edit_filter_4 = 2131758212;
        public static int video_edit_filter_5 = 2131758213;
        public static int video_edit_filter_6 = 2131758214;
        public static int video_edit_filter_7 = 2131758215;
        public static int video_edit_filter_8 = 2131758216;
        public static int video_edit_filter_9 = 2131758217;
        public static int video_edit_image = 2131758218;
        public static int video_edit_merge = 2131758219;
        /**
         * The merge strings run 1 through 8 with values from 2131758220 to 2131758227, one apart.
         * With single-digit suffixes, character order and numeric order agree here.
         */
        public static int video_edit_merge_1 = 2131758220;
        public static int video_edit_merge_2 = 2131758221;
        public static int video_edit_merge_3 = 2131758222;
        public static int video_edit_merge_4 = 2131758223;
        public static int video_edit_merge_5 = 2131758224;
        public static int video_edit_merge_6 = 2131758225;
        public static int video_edit_merge_7 = 2131758226;
        public static int video_edit_merge_8 = 2131758227;
        public static int video_edit_next = 2131758229;
        public static int video_edit_ok = 2131758230;
        public static int video_edit_publish = 2131758232;
        public static int video_edit_render = 2131758233;
        public static int video_edit_save = 2131758234;
        public static int video_edit_select_music = 2131758235;
        public static int video_edit_songbook = 2131758236;
        public static int video_edit_speed = 2131758237;
        public static int video_edit_stickers = 2131758238;
        public static int video_edit_subtitle = 2131758239;
        public static int video_edit_text = 2131758240;
        public static int video_edit_voice = 2131758246;
        public static int video_say_something = 2131758277;
        public static int video_total_edit_phone = 2131758284;
        public static int video_total_time = 2131758285;
        public static int video_voice_background = 2131758336;
        public static int video_voice_crop = 2131758337;
        public static int video_voice_save = 2131758338;
        public static int video_voice_source = 2131758339;
        /**
         * The largest string value, 2131758340, and the last one before the style range.
         */
        public static int video_voice_volume = 2131758340;

        private string() {
        }
    }

    /**
     * Holds style identifiers. Its two entries are consecutive, and uppercase names sort as they
     * do in id.
     */
    public static final class style {
        public static int TopSelectAnimationShow = 2131821168;
        public static int VideoTheme = 2131821169;

        private style() {
        }
    }

    /**
     * Pairs each custom view with an int array of attribute identifiers and one index constant per
     * attribute. The constant for an attribute equals the position of its attr value in that
     * view's array. Whatever reads attributes through an array must index it with these constants,
     * so the constants, the arrays and the attr values must change together.
     */
    public static final class styleable {
        /**
         * Indices 0 to 8 for the nine CircleProgressView attributes. They follow the ascending
         * attr values: backgroundCircleWidth 2130968655 is 0, progress 2130969450 is 4 and
         * textSuffix 2130969714 is 8.
         */
        public static int CircleProgressView_backgroundCircleWidth = 0;
        public static int CircleProgressView_backgroundColor = 1;
        public static int CircleProgressView_circleWidth = 2;
        public static int CircleProgressView_color = 3;
        public static int CircleProgressView_progress = 4;
        public static int CircleProgressView_textColor = 5;
        public static int CircleProgressView_textPrefix = 6;
        public static int CircleProgressView_textSize = 7;
        public static int CircleProgressView_textSuffix = 8;
        /**
         * The numbering restarts at 0 because each index is relative to its own array.
         * WaveCutView_defaultColor is 0 because its value 2130968920 is the smallest of the five
         * WaveCutView attributes.
         */
        public static int WaveCutView_defaultColor = 0;
        public static int WaveCutView_height = 1;
        public static int WaveCutView_res = 2;
        public static int WaveCutView_selectedColor = 3;
        /**
         * Index 4 is the last valid position in the five-element WaveCutView array. Any index
         * above 4 would fall outside it.
         */
        public static int WaveCutView_wave_width = 4;
        /**
         * Lists the nine CircleProgressView attribute identifiers in ascending order, and each
         * element equals the attr field of the same name. For example, element 3 is 2130968836,
         * which is attr.color, matching CircleProgressView_color = 3. The array is mutable and not
         * final, so its contents stay aligned only while nothing writes to it.
         */
        public static int[] CircleProgressView = {2130968655, 2130968656, 2130968813, 2130968836, 2130969450, 2130969700, 2130969711, 2130969712, 2130969714};
        /**
         * Lists five identifiers, matching attr.defaultColor, attr.height, attr.res,
         * attr.selectedColor and attr.wave_width in that order. For example, element 2 is
         * 2130969482, which is attr.res and agrees with WaveCutView_res = 2.
         */
        public static int[] WaveCutView = {2130968920, 2130969081, 2130969482, 2130969506, 2130969803};

        /**
         * The private constructor keeps styleable a static-only holder like the other groups. Its
         * arrays are still reachable and writable through the public fields.
         */
        private styleable() {
        }
    }

    /**
     * The private constructor blocks creating instances of the outer class. Nothing in it depends
     * on instance state, since all data sits in the nested classes' static fields.
     */
    private VideoResources() {
    }
}
