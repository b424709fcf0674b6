package com.library.hdfclibrary.resources;

/**
 * The header logos per customer type and the chat bubbles, Base64 PNGs. Plain placeholders:
 * one solid colour each, set apart from the header colour they sit on.
 */
public class SecondImageStore {

    public static String defaultLogo = "iVBORw0KGgoAAAANSUhEUgAAAKAAAAAoCAIAAAD2TmbPAAAAVElEQVR42u3RAQ0AAAzCMPybBh1/Oglr"
            + "qtfFAsACLMACLMACLMCABViABViABViAAQuwAAuwAAuwAAswYAEWYAEWYAEWYMACLMACLMACLMCABVg3"
            + "G3cKuVdpIss2AAAAAElFTkSuQmCC";

    public static String classic = "iVBORw0KGgoAAAANSUhEUgAAAKAAAAAoCAIAAAD2TmbPAAAAWUlEQVR42u3RAQ0AAAjDsJtAIj6Rhg5I"
            + "kylYUz16XCwALMACLMACLMACDFiABViABViABRiwAAuwAAuwAAuwAAMWYAEWYAEWYAEGLMACLMACLMAC"
            + "DFiAdbMFZ5mrw2HBScMAAAAASUVORK5CYII=";

    public static String preferred = "iVBORw0KGgoAAAANSUhEUgAAAKAAAAAoCAIAAAD2TmbPAAAAV0lEQVR42u3RAQ0AAAjDsCvGCZ6vA9Jk"
            + "CtbsRI+zALAAC7AAC7AACzBgARZgARZgARZgwAIswAIswAIswAIMWIAFWIAFWIAFGLAAC7AAC7AACzBg"
            + "AdbRCsiqhGl8wjYuAAAAAElFTkSuQmCC";

    public static String imperia = "iVBORw0KGgoAAAANSUhEUgAAAKAAAAAoCAIAAAD2TmbPAAAAWklEQVR42u3RAQ0AAAjDsPvXgSl0YAAd"
            + "kCZTsGa69LhYAFiABViABViABRiwAAuwAAuwAAswYAEWYAEWYAEWYAEGLMACLMACLMACDFiABViABViA"
            + "BRiwAOtmC/cw84WLJFWtAAAAAElFTkSuQmCC";

    public static String bubbleMine = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAO0lEQVR42u3OMQ0AAAgDsPk3hwhE8OKC"
            + "cDSpgKZ6XomQkJCQkJCQkJCQkJCQkJCQkJCQkJCQkJCQ0J0F3fvyWhCe96kAAAAASUVORK5CYII=";

    public static String bubbleSomeone = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAANklEQVR42u3OQREAAAwCIPuHNYMtdntA"
            + "AtJnIiQkJCQkJCQkJCQkJCQkJCQkJCQkJCQkJCR0Z4qzG3hNDQdrAAAAAElFTkSuQmCC";
}
