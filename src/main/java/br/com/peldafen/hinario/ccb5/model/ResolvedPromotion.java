package br.com.peldafen.hinario.ccb5.model;

/**
 * A campaign with its texts resolved for one language.
 */
public class ResolvedPromotion {
    public String date;
    public String packageName;
    public String url;
    public String whenInstalledAction;
    public String title;
    public String appName;
    public String description;
    public String imageUrl;
    public String buttonLabel;
    public String negativeLabel;
    public String openLabel;
}
