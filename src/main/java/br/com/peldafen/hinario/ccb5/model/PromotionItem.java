/*
 * Carries one campaign with each shown text in three variants, suffixed Pt, En and Es, beside the
 * package name, URL, date and installed action, which have one value each. ResolvedPromotion keeps
 * a single field for each of these trios.
 */
package br.com.peldafen.hinario.ccb5.model;

/**
 * One campaign of the remote promotion JSON; the field names are the JSON names.
 */
public class PromotionItem {
    public String packageName;
    public String url;
    public String date;
    public String whenInstalledAction;
    public String titlePt;
    public String titleEn;
    public String titleEs;
    public String appNamePt;
    public String appNameEn;
    public String appNameEs;
    public String appDescriptionPt;
    public String appDescriptionEn;
    public String appDescriptionEs;
    public String appImageUrlPt;
    public String appImageUrlEn;
    public String appImageUrlEs;
    public String buttonLabelPt;
    public String buttonLabelEn;
    public String buttonLabelEs;
    public String buttonNegativeLabelPt;
    public String buttonNegativeLabelEn;
    public String buttonNegativeLabelEs;
    public String buttonOpenLabelPt;
    public String buttonOpenLabelEn;
    public String buttonOpenLabelEs;
}
