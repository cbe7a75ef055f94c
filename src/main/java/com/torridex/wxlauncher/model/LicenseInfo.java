package com.torridex.wxlauncher.model;

/**
 * One open-source license row. codeUrl and url are opened with Uri.parse, so both must be URLs.
 */
public class LicenseInfo {
    public String name;
    public String codeUrl;
    public String copyright;
    public String url;

    public LicenseInfo(String name, String codeUrl, String copyright, String url) {
        this.name = name;
        this.codeUrl = codeUrl;
        this.copyright = copyright;
        this.url = url;
    }
}
