package de.telbetec.games;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int app_icon_background = 2130837506;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon_foreground = 2130968576;
        public static int app_icon_monochrome = 2130968577;
        public static int banner_dice = 2130968578;
        public static int banner_maumau = 2130968579;
        public static int banner_merge = 2130968580;
        public static int banner_mines = 2130968581;
        public static int banner_solitaire = 2130968582;
        public static int dice_cup = 2130968583;
        public static int dice_face_1 = 2130968584;
        public static int dice_face_2 = 2130968585;
        public static int dice_face_3 = 2130968586;
        public static int dice_face_4 = 2130968587;
        public static int dice_face_5 = 2130968588;
        public static int dice_face_6 = 2130968589;
        public static int ic_auto = 2130968590;
        public static int ic_load = 2130968597;
        public static int ic_pause = 2130968598;
        public static int ic_play = 2130968599;
        public static int ic_refresh = 2130968600;
        public static int ic_save = 2130968601;
        public static int ic_stats = 2130968602;
        public static int ic_trophy = 2130968603;
        public static int ic_undo = 2130968604;
        public static int maumau_ace = 2130968605;
        public static int maumau_bube = 2130968606;
        public static int maumau_card_back = 2130968607;
        public static int maumau_card_front = 2130968608;
        public static int maumau_dame = 2130968609;
        public static int maumau_koenig = 2130968610;
        public static int merge_ball_transparent = 2130968611;
        public static int merge_bone_transparent = 2130968612;
        public static int merge_crown_transparent = 2130968613;
        public static int merge_dog_transparent = 2130968614;
        public static int merge_food_transparent = 2130968615;
        public static int merge_hut_transparent = 2130968616;
        public static int merge_paw_transparent = 2130968617;
        public static int merge_star_transparent = 2130968618;
        public static int mines_background = 2130968619;
        public static int mines_flag = 2130968620;
        public static int mines_fog = 2130968621;
        public static int mines_grass = 2130968622;
        public static int mines_mine = 2130968623;
        public static int mines_number_1 = 2130968624;
        public static int mines_number_2 = 2130968625;
        public static int mines_number_3 = 2130968626;
        public static int mines_number_4 = 2130968627;
        public static int mines_number_5 = 2130968628;
        public static int mines_number_6 = 2130968629;
        public static int mines_number_7 = 2130968630;
        public static int mines_number_8 = 2130968631;
        public static int solitaire_joker = 2130968645;
        public static int solitaire_used_back = 2130968646;
        public static int solitaire_used_front = 2130968647;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131230720;
        public static int app_icon_round = 2131230721;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131296257;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_SchnueddelGames = 2131361802;
    }

    public static final class xml {
        private xml() {
        }

        public static int data_extraction_rules = 2131492864;
    }
}
