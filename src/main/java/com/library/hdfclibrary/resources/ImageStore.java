package com.library.hdfclibrary.resources;

/**
 * The bandwidth level pictures, Base64 PNGs. Plain placeholders: a red, an amber and a green
 * square for a weak, medium and strong connection.
 */
public class ImageStore {

    public String weakConnection = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAIAAABt+uBvAAAAjklEQVR42u3QMQ0AAAgDsDmafx0YwgEn"
            + "V5MqaKblEAWCBAkSJEiQIEEIEiRIkCBBggQhSJAgQYIECRKEIEGCBAkSJEiQIAQJEiRIkCBBghAkSJAg"
            + "QYIECUKQIEGCBAkSJEgQggQJEiRIkCBBCBIkSJAgQYIEIUiQIEGCBAkSJAhBggQJEiRIkCAECRL0ZwFz"
            + "vuZ3ciImYgAAAABJRU5ErkJggg==";

    public String mediumConnection = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAIAAABt+uBvAAAAjElEQVR42u3QMQ0AAAgDsAnHNv8ccHI1"
            + "qYJmJxwUCBIkSJAgQYIEIUiQIEGCBAkShCBBggQJEiRIEIIECRIkSJAgQYIQJEiQIEGCBAlCkCBBggQJ"
            + "EiQIQYIECRIkSJAgQQgSJEiQIEGCBCFIkCBBggQJEoQgQYIECRIkSJAgBAkSJEiQIEGCECRI0KMCbWbm"
            + "/o3eh94AAAAASUVORK5CYII=";

    public String strongConnection = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAIAAABt+uBvAAAAjklEQVR42u3QMQ0AAAgDsMniQCOaccDJ"
            + "1aQKmprmEAWCBAkSJEiQIEEIEiRIkCBBggQhSJAgQYIECRKEIEGCBAkSJEiQIAQJEiRIkCBBghAkSJAg"
            + "QYIECUKQIEGCBAkSJEgQggQJEiRIkCBBCBIkSJAgQYIEIUiQIEGCBAkSJAhBggQJEiRIkCAECRL0ZwGU"
            + "8EodYVVaawAAAABJRU5ErkJggg==";
}
