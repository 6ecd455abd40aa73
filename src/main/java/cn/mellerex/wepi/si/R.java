package cn.mellerex.wepi.si;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131427400;
        public static final int activity_vertical_margin=2131427401;
        public static final int dip_common_margin_left_right=2131427488;
        public static final int dip_common_margin_top_bottom=2131427489;
        public static final int dip_height_1=2131427491;
        public static final int dip_height_10=2131427492;
        public static final int dip_height_11=2131427493;
        public static final int dip_height_12=2131427494;
        public static final int dip_height_13=2131427495;
        public static final int dip_height_2=2131427497;
        public static final int dip_height_3=2131427498;
        public static final int dip_height_4=2131427499;
        public static final int dip_height_5=2131427500;
        public static final int dip_height_6=2131427501;
        public static final int dip_height_7=2131427502;
        public static final int dip_height_8=2131427503;
        public static final int dip_height_9=2131427504;
        public static final int dip_spacing_1=2131427507;
        public static final int dip_spacing_10=2131427508;
        public static final int dip_spacing_11=2131427509;
        public static final int dip_spacing_12=2131427510;
        public static final int dip_spacing_13=2131427511;
        public static final int dip_spacing_14=2131427512;
        public static final int dip_spacing_2=2131427516;
        public static final int dip_spacing_3=2131427517;
        public static final int dip_spacing_4=2131427518;
        public static final int dip_spacing_5=2131427519;
        public static final int dip_spacing_6=2131427520;
        public static final int dip_spacing_7=2131427521;
        public static final int dip_spacing_8=2131427522;
        public static final int dip_spacing_9=2131427523;
        public static final int dip_width_1=2131427525;
        public static final int dip_width_10=2131427526;
        public static final int dip_width_11=2131427527;
        public static final int dip_width_12=2131427528;
        public static final int dip_width_2=2131427531;
        public static final int dip_width_3=2131427532;
        public static final int dip_width_4=2131427533;
        public static final int dip_width_5=2131427534;
        public static final int dip_width_6=2131427535;
        public static final int dip_width_7=2131427536;
        public static final int dip_width_8=2131427537;
        public static final int dip_width_9=2131427538;
        public static final int sp_size_1=2131427562;
        public static final int sp_size_2=2131427563;
        public static final int sp_size_3=2131427564;
        public static final int sp_size_4=2131427565;
        public static final int sp_size_5=2131427566;
        public static final int sp_size_6=2131427567;
        public static final int sp_size_7=2131427568;
    }

    public static final class drawable {
        public static final int ic_launcher=2130839034;
    }

    public static final class id {
        public static final int action_settings=2131494658;
        public static final int layoutContent=2131493379;
        public static final int main=2131493378;
    }

    public static final class integer {
        public static final int code_dip_spacing_1=2131558404;
        public static final int code_dip_spacing_2=2131558405;
        public static final int code_dip_spacing_3=2131558406;
        public static final int code_dip_spacing_4=2131558407;
        public static final int code_dip_spacing_5=2131558408;
        public static final int code_dip_spacing_6=2131558409;
        public static final int code_dip_spacing_7=2131558410;
        public static final int code_sp_size_2=2131558412;
        public static final int si_tv_height=2131558413;
    }

    public static final class layout {
        public static final int activity_main=2130903139;
    }

    public static final class menu {
        public static final int main=2131820549;
    }

    public static final class string {
        public static final int action_settings=2131689495;
        public static final int app_name=2131689562;
    }
}
