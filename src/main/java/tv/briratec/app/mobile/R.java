package tv.briratec.app.mobile;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int google_g = 0x7f070070;
        public static int wiwi_logo = 0x7f07008d;
    }

    public static final class font {
        private font() {
        }

        public static int noto_sans_regular = 0x7f080000;
        public static int noto_sans_variable = 0x7f080001;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0f0020;
        public static int continue_as_guest = 0x7f0f003c;
        public static int continue_with_google = 0x7f0f003d;
        public static int default_web_client_id = 0x7f0f0041;
        public static int gcm_defaultSenderId = 0x7f0f0046;
        public static int google_api_key = 0x7f0f0047;
        public static int google_app_id = 0x7f0f0048;
        public static int google_crash_reporting_api_key = 0x7f0f0049;
        public static int google_sign_in_description = 0x7f0f004a;
        public static int google_storage_bucket = 0x7f0f004b;
        public static int guest_sign_in_description = 0x7f0f004c;
        public static int project_id = 0x7f0f008a;
        public static int tagline = 0x7f0f0096;
        public static int your_wiwi_is_ready = 0x7f0f009a;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_WiWiMobile = 0x7f10011a;
        public static int Theme_WiWiMobile_Splash = 0x7f10011b;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
