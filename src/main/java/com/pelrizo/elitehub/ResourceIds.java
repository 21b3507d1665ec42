/*
 * Groups integer resource ids by resource type, one nested holder class per type, each holding
 * only static int fields. Code reads an id as, for example, ResourceIds.string.app_name. The
 * fields are not final, so they are not compile-time constants and cannot be used as switch case
 * labels.
 */
package com.pelrizo.elitehub;

public final class ResourceIds {
  /**
   * The private constructor blocks instances; the outer class is only a namespace for the nested
   * groups.
   */
  private ResourceIds() {}

  /**
   * Color ids; the widget entries come in a plain, a graphite and a sand set, each with top, line
   * and bottom values.
   */
  public static final class color {
    private color() {}

    public static int almatajir_launch_background = 2131099675;

    public static int habboub_widget_bottom = 2131099740;

    public static int habboub_widget_graphite_bottom = 2131099741;

    public static int habboub_widget_graphite_line = 2131099742;

    public static int habboub_widget_graphite_top = 2131099743;

    public static int habboub_widget_line = 2131099744;

    public static int habboub_widget_sand_bottom = 2131099745;

    public static int habboub_widget_sand_line = 2131099746;

    public static int habboub_widget_sand_top = 2131099747;

    public static int habboub_widget_top = 2131099748;
  }

  public static final class drawable {
    /**
     * Each nested group also has a private constructor, so only its static fields are ever used.
     */
    private drawable() {}

    /**
     * Drawable ids; the widget background and preview each have plain, graphite and sand entries,
     * matching the color sets.
     */
    public static int habboub_face = 2131230869;

    public static int habboub_widget_background = 2131230870;

    public static int habboub_widget_background_graphite = 2131230871;

    public static int habboub_widget_background_sand = 2131230872;

    public static int habboub_widget_preview = 2131230873;

    public static int habboub_widget_preview_graphite = 2131230874;

    public static int habboub_widget_preview_sand = 2131230875;

    public static int launch_background = 2131230883;

    public static int notification_icon = 2131230900;

    public static int splash = 2131230908;
  }

  public static final class font {
    private font() {}

    /**
     * Font ids for the regular and semibold weights of one typeface.
     */
    public static int ibm_plex_sans_arabic_regular = 2131296256;

    public static int ibm_plex_sans_arabic_semibold = 2131296257;
  }

  public static final class id {
    private id() {}

    /**
     * View ids inside the widget layout: a root plus light and dark entries.
     */
    public static int habboub_widget_dark = 2131361940;

    public static int habboub_widget_light = 2131361941;

    public static int habboub_widget_root = 2131361942;
  }

  public static final class layout {
    private layout() {}

    /**
     * The single layout id, shared by all three widget variants.
     */
    public static int habboub_rate_widget = 2131558446;
  }

  public static final class mipmap {
    private mipmap() {}

    /**
     * Mipmap ids for the launcher icon layers and the launch image.
     */
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_background = 2131689473;

    public static int ic_launcher_foreground = 2131689474;

    public static int ic_launcher_monochrome = 2131689475;

    public static int launch_image = 2131689476;
  }

  public static final class raw {
    private raw() {}

    /**
     * Raw resource ids for two sound assets.
     */
    public static int habboub_alarm = 2131755010;

    public static int notification = 2131755011;
  }

  public static final class string {
    private string() {}

    /** Application name */
    public static int app_name = 2131820579;

    /**
     * String ids, many of them service configuration values, plus the widget names and
     * descriptions in plain, graphite and sand variants.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820587;

    public static int default_web_client_id = 2131820638;

    public static int facebook_app_id = 2131820649;

    public static int fb_login_protocol_scheme = 2131820653;

    public static int firebase_database_url = 2131820662;

    public static int gcm_defaultSenderId = 2131820671;

    public static int google_api_key = 2131820675;

    public static int google_app_id = 2131820676;

    public static int google_crash_reporting_api_key = 2131820677;

    public static int google_storage_bucket = 2131820678;

    public static int habboub_widget_description = 2131820679;

    public static int habboub_widget_description_graphite = 2131820680;

    public static int habboub_widget_description_sand = 2131820681;

    public static int habboub_widget_name = 2131820682;

    public static int habboub_widget_name_graphite = 2131820683;

    public static int habboub_widget_name_sand = 2131820684;

    public static int project_id = 2131820689;
  }

  public static final class style {
    private style() {}

    /**
     * Theme style ids for launch and normal display.
     */
    public static int LaunchTheme = 2131886248;

    public static int NormalTheme = 2131886263;
  }

  public static final class xml {
    private xml() {}

    /**
     * Widget info XML ids, one per variant, next to the network security config id.
     */
    public static int habboub_rate_widget_graphite_info = 2132017156;

    public static int habboub_rate_widget_info = 2132017157;

    public static int habboub_rate_widget_sand_info = 2132017158;

    public static int network_security_config = 2132017160;
  }
}
