package com.torbetec.car.activity;

public final class R {
	public static final class style {
		public static final int smallfont_cardetails_font	= 0x7f090000;
		public static final int middlefont_cardetails_font	= 0x7f090001;
		public static final int largefont_cardetails_font	= 0x7f090002;
		public static final int CommonDialog				= 0x7f090004;
		public static final int radiobuttonstyle			= 0x7f090005;
		public static final int Custom_Dialog				= 0x7f090006;
		public static final int NumberProgressBar_Default			= 0x7f090007;
		public static final int NumberProgressBar_Passing_Green		= 0x7f090008;
		public static final int NumberProgressBar_Beauty_Red		= 0x7f090009;
		public static final int NumberProgressBar_Warning_Red		= 0x7f09000a;
		public static final int NumberProgressBar_Relax_Blue		= 0x7f09000b;
		public static final int NumberProgressBar_Grace_Yellow		= 0x7f09000c;
		public static final int NumberProgressBar_Funny_Orange		= 0x7f09000d;
		public static final int NumberProgressBar_Twinkle_Night		= 0x7f09000e;
		public static final int MyDialogStyleBottom			= 0x7f090019;
		public static final int AnimBottom          		= 0x7f09001a;
		public static final int activityBottom  			= 0x7f09001b;
		public static final int buycar_text            		= 0x7f090018;
		public static final int AppBaseTheme    			= 0x7f090045;
		public static final int AppTheme        			= 0x7f090003;
		public static final int view_line       			= 0x7f09001c;
		public static final int k_salecar_normal_gray2 		= 0x7f09001d;
		public static final int k_salecar_normal_gray1 		= 0x7f09001e;
		public static final int k_salecar_edit_text    		= 0x7f09001f;
		public static final int k_salecar_uppic_text   		= 0x7f090020;
		public static final int publish_tv_gray        		= 0x7f090021;
		public static final int personcenter_tv_txt    		= 0x7f090022;
		public static final int personcenter_tv_num_txt		= 0x7f090023;
		public static final int ActionBar               	= 0x7f090024;
		public static final int ActionBarTitle          	= 0x7f090025;
		public static final int register_text_style  		= 0x7f090026;
		public static final int fragment_my         		= 0x7f090027;
		public static final int fragment_my_tip     		= 0x7f090028;
		public static final int list_set_item       		= 0x7f090029;
		public static final int main_menu_tab       		= 0x7f09002a;
		public static final int text_order_title            = 0x7f09002b;
		public static final int baseTheme           		= 0x7f09002c;
		public static final int csy_row             		= 0x7f09002d;
		public static final int csy_row_icon        		= 0x7f09002e;
		public static final int day_listitem_username       = 0x7f09002f;
		public static final int ListItem_content        	= 0x7f090030;
		public static final int TextTheme               	= 0x7f090031;
		public static final int TextTheme_tipstheme_second  = 0x7f090032;
		public static final int day_send_content       		= 0x7f090033;
		public static final int chat_text_date_style    	= 0x7f090034;
		public static final int chat_content_date_style     = 0x7f090035;
		public static final int chat_text_name_style        = 0x7f090036;
		public static final int text_shixin_title_style     = 0x7f090037;
		public static final int text_shixin_content_style   = 0x7f090038;
		public static final int popuStyle               	= 0x7f09003d;
		public static final int checkbox_blue           	= 0x7f09003e;
		public static final int checkbox_multi_blue     	= 0x7f09003f;
		public static final int checkbox_white          	= 0x7f090040;
		public static final int TitleStyle          		= 0x7f090042;
		public static final int DialogStyle         		= 0x7f090041;
		public static final int EtStyle             		= 0x7f090043;
		public static final int Dialog             			= 0x7f090044;
		
		
		public static final int textSizeSmall       		= 0x7f090017;
		public static final int textSize_middle_zhoubie     = 0x7f090016;
		public static final int textSizeMiddle      		= 0x7f090015;
		public static final int alert               		= 0x7f09000f;
		public static final int Smile               		= 0x7f090010;
		public static final int textSizeLarge       		= 0x7f090014;
		public static final int Smile_TextView      		= 0x7f090011;
		public static final int Smile_TextView__White       = 0x7f090012;
		public static final int Smile_Button_logout 		= 0x7f090013;
		public static final int Smile_ImageView     		= 0x7f090039;
		public static final int Smile_ImageView_Photo_Middle= 0x7f09003a;
		public static final int custome_ratingbar   		= 0x7f09003b;
		public static final int MyDialog     				= 0x7f09003c;

	}
	public static final class styleable {
		public static final int[] CircularProgress =  {
			0x7f010000	// borderWidth
		};
		
		public static final int[] CircleProgress = {
			0x7f010001,	// circle_progress
			0x7f010002,	// circle_max
			0x7f010003,	// circle_unfinished_color
			0x7f010004,	// circle_finished_color
			0x7f010005,	// circle_text_size
			0x7f010006,	// circle_text_color
			0x7f010007,	// circle_prefix_text
			0x7f010008	// circle_suffix_text
		};
		
		public static final int[] ArcProgress = {
			0x7f010019,	// arc_progress
			0x7f01001a,	// arc_angle
			0x7f01001b,	// arc_stroke_width
			0x7f01001c,	// arc_max
			0x7f01001d,	// arc_unfinished_color
			0x7f01001e,	// arc_finished_color
			0x7f01001f,	// arc_text_size
			0x7f010020,	// arc_text_color
			0x7f010021,	// arc_suffix_text
			0x7f010022,	// arc_suffix_text_size
			0x7f010023,	// arc_suffix_text_padding
			0x7f010024,	// arc_bottom_text
			0x7f010025	// arc_bottom_text_size
		};
		
		public static final int[] Themes = {
			0x7f010026,	// circleProgressStyle
			0x7f010027,	// donutProgressStyle
			0x7f010028,	// arcProgressStyle
			0x7f010033	// numberProgressBarStyle
		};
		
		public static final int[] DonutProgress = {
			0x7f010009,	// donut_progress
			0x7f01000a,	// donut_max
			0x7f01000b,	// donut_unfinished_color
			0x7f01000c,	// donut_finished_color
			0x7f01000d,	// donut_finished_stroke_width
			0x7f01000e,	// donut_unfinished_stroke_width
			0x7f01000f,	// donut_text_size
			0x7f010010,	// donut_text_color
			0x7f010011,	// donut_prefix_text
			0x7f010012,	// donut_suffix_text
			0x7f010013,	// donut_text
			0x7f010014,	// donut_background_color
			0x7f010015,	// donut_inner_bottom_text
			0x7f010016,	// donut_inner_bottom_text_size
			0x7f010017,	// donut_inner_bottom_text_color
			0x7f010018	// donut_circle_starting_degree
		};
		
		public static final int[] NumberProgressBar = {
			0x7f010029,	// progress_current
			0x7f01002a,	// progress_max
			0x7f01002b,	// progress_unreached_color
			0x7f01002c,	// progress_reached_color
			0x7f01002d,	// progress_reached_bar_height
			0x7f01002e,	// progress_unreached_bar_height
			0x7f01002f,	// progress_text_size
			0x7f010030,	// progress_text_color
			0x7f010031,	// progress_text_offset
			0x7f010032	// progress_text_visibility
		};
		
		public static final int[] Gallery = {
			0x0101004c	// android:galleryItemBackground
		};
		public static final int Gallery_android_galleryItemBackground = 0;
		public static final int CircularProgress_borderWidth = 0;
		
		public static final int CircleProgress_circle_progress = 0;
		public static final int CircleProgress_circle_max = 1;
		public static final int CircleProgress_circle_unfinished_color = 2;
		public static final int CircleProgress_circle_finished_color = 3;
		public static final int CircleProgress_circle_text_size = 4;
		public static final int CircleProgress_circle_text_color = 5;
		public static final int CircleProgress_circle_prefix_text = 6;
		public static final int CircleProgress_circle_suffix_text = 7;
		
		public static final int ArcProgress_arc_progress = 0;
		public static final int ArcProgress_arc_angle = 1;
		public static final int ArcProgress_arc_stroke_width = 2;
		public static final int ArcProgress_arc_max = 3;
		public static final int ArcProgress_arc_unfinished_color = 4;
		public static final int ArcProgress_arc_finished_color = 5;
		public static final int ArcProgress_arc_text_size = 6;
		public static final int ArcProgress_arc_text_color = 7;
		public static final int ArcProgress_arc_suffix_text = 8;
		public static final int ArcProgress_arc_suffix_text_size = 9;
		public static final int ArcProgress_arc_suffix_text_padding = 10;
		public static final int ArcProgress_arc_bottom_text = 11;
		public static final int ArcProgress_arc_bottom_text_size = 12;
		
		public static final int Themes_circleProgressStyle = 0;
		public static final int Themes_donutProgressStyle = 1;
		public static final int Themes_arcProgressStyle = 2;
		public static final int Themes_numberProgressBarStyle = 3;
		
		public static final int DonutProgress_donut_progress = 0;
		public static final int DonutProgress_donut_max = 1;
		public static final int DonutProgress_donut_unfinished_color = 2;
		public static final int DonutProgress_donut_finished_color = 3;
		public static final int DonutProgress_donut_finished_stroke_width = 4;
		public static final int DonutProgress_donut_unfinished_stroke_width = 5;
		public static final int DonutProgress_donut_text_size = 6;
		public static final int DonutProgress_donut_text_color = 7;
		public static final int DonutProgress_donut_prefix_text = 8;
		public static final int DonutProgress_donut_suffix_text = 9;
		public static final int DonutProgress_donut_text = 10;
		public static final int DonutProgress_donut_background_color = 11;
		public static final int DonutProgress_donut_inner_bottom_text = 12;
		public static final int DonutProgress_donut_inner_bottom_text_size = 13;
		public static final int DonutProgress_donut_inner_bottom_text_color = 14;
		public static final int DonutProgress_donut_circle_starting_degree = 15;
		
		public static final int NumberProgressBar_progress_current = 0;
		public static final int NumberProgressBar_progress_max = 1;
		public static final int NumberProgressBar_progress_unreached_color = 2;
		public static final int NumberProgressBar_progress_reached_color = 3;
		public static final int NumberProgressBar_progress_reached_bar_height = 4;
		public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		public static final int NumberProgressBar_progress_text_size = 6;
		public static final int NumberProgressBar_progress_text_color = 7;
		public static final int NumberProgressBar_progress_text_offset = 8;
		public static final int NumberProgressBar_progress_text_visibility = 9;
	}
}
