package com.belvonix.nolohome.audio.opus;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820606;

        public static final int permission_denied = 2131820809;
        public static final int play_error = 2131820812;
        public static final int play_opus_and_save_pcm = 2131820813;
        public static final int play_opus_error = 2131820814;
        public static final int play_pcm = 2131820815;
        public static final int play_pcm_error = 2131820816;
        public static final int record_permission_denied = 2131820819;
        public static final int start_record = 2131820848;
        public static final int stop_opus = 2131820859;
        public static final int stop_pcm = 2131820860;
        public static final int stop_record = 2131820861;


        private string() {
        }
    }

    public static final class layout {

        public static final int activity_main = 2131492904;


        private layout() {
        }
    }

    public static final class drawable {

        public static final int ic_launcher_background = 2131230857;

        public static final int ic_launcher_foreground = 2131230858;

        private drawable() {
        }
    }

    public static final class color {

        public static final int colorAccent = 2131099693;

        public static final int colorPrimary = 2131099694;

        public static final int colorPrimaryDark = 2131099695;

        private color() {
        }
    }

}
