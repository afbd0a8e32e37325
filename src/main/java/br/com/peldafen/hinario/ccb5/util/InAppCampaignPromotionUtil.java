/*
 * Fetches a JSON list of promotion campaigns on a background thread, picks the one that applies to
 * the running app, resolves its texts for a language, and decides from dates and per-language
 * stored state whether to show it in a custom AlertDialog. checkRemotePromotion drives the flow.
 * selectCampaign and pickLatest choose the item, resolveForLanguage turns it into a
 * ResolvedPromotion, and parseDate and startOfDay reduce dates to calendar days. The result is
 * posted to the main thread, where showPromotionDialog builds the dialog and queues an image
 * download. The single-thread executor, the main-thread handler, Gson, the shared date format and
 * the lazily created preferences wrapper are static state shared by all calls. The dialog appears
 * only if the context passed in is a live Activity.
 */
package br.com.peldafen.hinario.ccb5.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.hinario.ccb5.R;
import br.com.peldafen.hinario.ccb5.model.PromotionItem;
import br.com.peldafen.hinario.ccb5.model.ResolvedPromotion;
import br.com.lanlelin.utils.SharedPreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class InAppCampaignPromotionUtil {
    /**
     * One background thread serves both the JSON fetch and the dialog's image download, so these
     * tasks run one at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so dialog creation and ImageView updates posted from the executor
     * thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    /**
     * Created on the first getPreferences call from the application context and then reused for
     * every later call, whatever context those calls pass.
     */
    private static SharedPreferencesUtils preferences;
    /**
     * Campaign dates are two-digit day, two-digit month and four-digit year separated by slashes;
     * the same instance parses JSON and stored values and formats log output.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Gson target for the top-level JSON object; only the "promotions" array is mapped, and any
     * other keys are ignored.
     */
    static class PromotionListRoot {
        @SerializedName("promotions")
        List<PromotionItem> promotions;
    }
    /**
     * Maps null to "", so callers can compare or store the value without a null check.
     */
    private static String trimOrEmpty(String s) {
        return (s == null) ? "" : s.trim();
    }
    /**
     * Returns immediately; network access and every display decision run on the executor, and a
     * dialog, if any, is posted back to the main thread. A blank uiLangTag falls back to the
     * device language.
     */
    public static void checkRemotePromotion(Context context, String uiLangTag) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // The endpoint comes from the PROMOTION_URL key of the shared preferences wrapper,
                // with a built-in default when the key is absent.
                URL url = new URL(getPreferences(context).getString("PROMOTION_URL", "https://promo-config.example/cloud/remote-config/promotion.json"));
                connection = (HttpURLConnection) url.openConnection();
                // The 10 second connect and read limits bound how long the single executor thread
                // can be blocked, which would also delay any image download queued behind this
                // task.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "Android App");
                connection.setDoInput(true);

                // Any status other than 200 goes to the else branch, which only logs the code.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    String jsonString;
                    // The "\\A" delimiter matches only the start of input, so next() returns the
                    // whole body as one token; an empty body has no token and becomes "".
                    try (Scanner scanner = new Scanner(inputStream).useDelimiter("\\A")) {
                        jsonString = scanner.hasNext() ? scanner.next() : "";
                    } finally {
                        inputStream.close();
                    }

                    if (jsonString.isEmpty()) {
                        Log.w("AppPromotionUtil", "JSON vazio");
                        return;
                    }

                    PromotionListRoot root;
                    try {
                        // Malformed JSON is logged here and ends the task instead of reaching the
                        // outer catch.
                        root = gson.fromJson(jsonString, PromotionListRoot.class);
                    } catch (Exception e) {
                        Log.e("AppPromotionUtil", "Erro parse JSON: " + e.getMessage(), e);
                        return;
                    }

                    // A body such as {} or one with an empty promotions array stops here.
                    if (root == null || root.promotions == null || root.promotions.isEmpty()) {
                        Log.w("AppPromotionUtil", "Sem promoções no JSON");
                        return;
                    }
                    // Lower-casing makes "PT" and "pt" reach the same case in resolveForLanguage
                    // and the same preference keys; a tag with a region such as "pt-br" matches no
                    // case and uses the default order.
                    String langTag = (uiLangTag != null && !uiLangTag.trim().isEmpty())
                            ? uiLangTag.trim().toLowerCase(Locale.ROOT)
                            : Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);

                    String currentPackage = context.getPackageName();
                    // A campaign naming this package wins over an "all" campaign; null means no
                    // candidate had a parseable date.
                    PromotionItem picked = selectCampaign(root.promotions, currentPackage);
                    if (picked == null) {
                        Log.i("AppPromotionUtil", "Nenhuma campanha aplicável encontrada");
                        return;
                    }
                    ResolvedPromotion promotion = resolveForLanguage(picked, langTag);
                    // resolveForLanguage trims the date to "" when it is absent, so a campaign
                    // without a date is dropped here.
                    if (promotion == null || isBlank(promotion.date)) {
                        Log.w("AppPromotionUtil", "Promoção inválida após resolver idioma");
                        return;
                    }
                    // Store links carry the package after "id=", so a campaign whose link points
                    // at the running app is skipped even when it was chosen by package name.
                    String targetPackage = extractPackageFromUrl(promotion.url);
                    if (!isBlank(targetPackage) && targetPackage.equalsIgnoreCase(currentPackage)) {
                        Log.i("AppPromotionUtil", "Ignorando autopromoção (URL aponta para o próprio app)");
                        return;
                    }
                    // parseDate logs and returns null on a bad format; the second check here only
                    // adds the offending text to the log.
                    Date promoDate = parseDate(promotion.date);
                    if (promoDate == null) {
                        Log.e("AppPromotionUtil", "Data inválida: " + promotion.date);
                        return;
                    }

                    // Both dates are truncated to midnight in the default time zone, so the
                    // comparisons below work per calendar day rather than per millisecond.
                    promoDate = startOfDay(promoDate);
                    Date currentDate = startOfDay(new Date());

                    // 1) se for data futura: não exibe
                    if (promoDate.after(currentDate)) {
                        // Nothing is written to preferences for a future campaign, so it is
                        // evaluated again on later calls until its day arrives.
                        Log.i("AppPromotionUtil", "Não exibindo: data futura " + dateFormat.format(promoDate));
                        return;
                    }

                    // ====== Controle por idioma (chaves separadas) ======
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // Each key carries the language tag, so every language tracks its own campaign
                    // date, first display day and re-show flag; a campaign already shown in one
                    // language counts as new in another.
                    String lastShownDateKey   = "promo_date_" + langTag;
                    String firstShownDateKey  = "promo_first_shown_" + langTag;
                    String reShownKey         = "promo_reshown_" + langTag;

                    // A missing key reads as "", which parseDate maps to null and startOfDay
                    // passes through, so both dates are null before the first display.
                    Date lastShownDate  = startOfDay(parseDate(sharedPreferences.getString(lastShownDateKey, "")));
                    Date firstShownDate = startOfDay(parseDate(sharedPreferences.getString(firstShownDateKey, "")));
                    boolean reShown     = sharedPreferences.getBoolean(reShownKey, false);

                    Log.d("AppPromotionUtil", "Datas - Nova: " + dateFormat.format(promoDate) +
                            ", Atual: " + dateFormat.format(currentDate) +
                            ", Salva: " + (lastShownDate != null ? dateFormat.format(lastShownDate) : "null") +
                            ", firstShown: " + (firstShownDate != null ? dateFormat.format(firstShownDate) : "null") +
                            ", reShown: " + reShown);

                    // Campanha já exibida: reexibe uma única vez após 3 dias, se o app divulgado não estiver instalado
                    if (lastShownDate != null && !promoDate.after(lastShownDate)) {
                        // This branch covers a campaign whose date is not newer than the recorded
                        // one: the same campaign again, or an older one.
                        boolean installed = false;
                        if (!isBlank(targetPackage)) {
                            installed = isAppInstalled(context, targetPackage);
                            Log.d("AppPromotionUtil", "App " + targetPackage + " instalado: " + installed);
                        }
                        // resolveForLanguage stores "" for a missing action, so the default
                        // literal applies only to a null value; of all values, only "hide" changes
                        // behavior.
                        String action = (promotion.whenInstalledAction != null)
                                ? promotion.whenInstalledAction.trim().toLowerCase(Locale.ROOT)
                                : "show_open";
                        // With "hide", an installed target suppresses the dialog; any other action
                        // continues to the re-show rule.
                        if ("hide".equals(action) && installed) {
                            Log.i("AppPromotionUtil", "Regra whenInstalledAction=hide e app instalado → não exibir campanha");
                            return;
                        }
                        // The single re-show needs the target app not installed, which includes
                        // the case where no package could be read from the link, and the flag
                        // still unset.
                        if (!installed && !reShown) {
                            // Counts from the first display day, or from the recorded campaign
                            // date when the first-shown key is absent. Example: first shown on day
                            // 10 and today is day 13 gives 3, so the dialog shows again; on day 12
                            // it gives 2 and the task waits.
                            int days = daysBetween(firstShownDate != null ? firstShownDate : lastShownDate, currentDate);
                            if (days >= 3) {
                                Log.i("AppPromotionUtil", "Reexibindo a mesma campanha após " + days + " dias desde a primeira exibição.");
                                // The flag is written before the dialog is posted, so a later call
                                // does not re-show the campaign even if this dialog never appears.
                                sharedPreferences.edit().putBoolean(reShownKey, true).apply();
                                // Passes installed as false, so the positive button uses
                                // buttonLabel and the store or web flow.
                                mainHandler.post(() -> showPromotionDialog(context, promotion, false, targetPackage));
                                return;
                            }
                            Log.i("AppPromotionUtil", "Ainda não atingiu 3 dias desde a primeira exibição. days=" + days);
                            return;
                        }
                        // Reached when the target is installed without a "hide" rule, or the
                        // campaign has already been re-shown once.
                        Log.i("AppPromotionUtil", "Não exibindo: campanha já tratada e sem critérios de reexibição.");
                        return;
                    }

                    // First display of this campaign: either nothing is recorded yet, or its date
                    // is newer than the recorded one.
                    boolean installed = false;
                    if (!isBlank(targetPackage)) {
                        installed = isAppInstalled(context, targetPackage);
                        Log.d("AppPromotionUtil", "App " + targetPackage + " instalado: " + installed);
                    }
                    String action = (promotion.whenInstalledAction != null)
                            ? promotion.whenInstalledAction.trim().toLowerCase(Locale.ROOT)
                            : "show_open"; // padrão: mostrar e abrir Play Store/Web

                    if ("hide".equals(action) && installed) {
                        Log.i("AppPromotionUtil", "Regra whenInstalledAction=hide e app instalado → não exibir campanha");
                        return;
                    }

                    // Stores the campaign date exactly as the JSON gives it, today as the first
                    // display day, and a cleared re-show flag. This happens before the dialog is
                    // posted, so the campaign counts as shown even if the activity is gone by
                    // then.
                    sharedPreferences.edit()
                            .putString(lastShownDateKey, promotion.date)
                            .putString(firstShownDateKey, dateFormat.format(currentDate))
                            .putBoolean(reShownKey, false)
                            .apply();

                    // The lambda needs an effectively final copy of the flag.
                    boolean finalInstalled = installed;
                    mainHandler.post(() -> showPromotionDialog(context, promotion, finalInstalled, targetPackage));

                } else {
                    Log.e("AppPromotionUtil", "Falha HTTP: " + responseCode);
                }
            } catch (Exception e) {
                // Catches malformed URLs, I/O errors, timeouts and runtime errors from every step
                // above; the finally block still releases the connection.
                Log.e("AppPromotionUtil", "Erro ao processar promoção: " + e.getMessage(), e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }
    /**
     * Runs on the main thread through mainHandler. installed selects the positive label and the
     * launch-first action, and packageName is the value extracted from the store link, which may
     * be null.
     */
    private static void showPromotionDialog(Context context, ResolvedPromotion promotion, boolean installed, String packageName) {
        try {
            // A dialog needs an activity window, so with an application or service context nothing
            // is shown.
            if (!(context instanceof Activity)) {
                Log.w("AppPromotionUtil", "Context não é uma Activity");
                return;
            }

            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                Log.w("AppPromotionUtil", "Activity está finalizando");
                return;
            }
            if (activity.isDestroyed()) {
                Log.w("AppPromotionUtil", "Activity foi destruída");
                return;
            }
            int themeColor = getThemeColor(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            TextView titleView = new TextView(context);
            // resolveForLanguage already fills title from appName or a fixed text, so these
            // fallbacks only matter for a ResolvedPromotion built elsewhere.
            titleView.setText(!isBlank(promotion.title) ? promotion.title :
                    !isBlank(promotion.appName) ? promotion.appName : "Promoção");
            titleView.setBackgroundColor(themeColor);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // dp turns density-independent values into pixels, so padding and the icon keep the
            // same physical size across screens.
            titleView.setPadding(dp(context, 20), dp(context, 20), dp(context, 20), dp(context, 20));
            titleView.setGravity(Gravity.CENTER);
            builder.setCustomTitle(titleView);
            ScrollView scrollView = new ScrollView(context);
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setPadding(dp(context, 20), dp(context, 10), dp(context, 20), dp(context, 10));
            if (!isBlank(promotion.appName)) {
                TextView appNameView = new TextView(context);
                appNameView.setText(promotion.appName);
                appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                appNameView.setTypeface(null, Typeface.BOLD);
                appNameView.setGravity(Gravity.CENTER);
                appNameView.setPadding(0, dp(context, 10), 0, dp(context, 10));
                mainLayout.addView(appNameView);
            }
            // The 200dp square icon view is added before its image exists; the download below
            // fills it in or hides it.
            ImageView iconImageView = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 200), dp(context, 200));
            iconParams.gravity = Gravity.CENTER;
            iconImageView.setLayoutParams(iconParams);
            iconImageView.setPadding(0, dp(context, 10), 0, dp(context, 10));
            mainLayout.addView(iconImageView);

            if (!isBlank(promotion.imageUrl)) {
                // The download is queued on the same single executor, so it waits behind any other
                // task already running or queued there, such as another checkRemotePromotion call.
                executor.execute(() -> {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(promotion.imageUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null when the data is not a decodable image; the
                        // view is then hidden rather than leaving an empty 200dp gap.
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        // View changes must run on the main thread; this post also runs if the
                        // dialog was dismissed in the meantime.
                        mainHandler.post(() -> {
                            if (bitmap != null) {
                                iconImageView.setImageBitmap(bitmap);
                                iconImageView.setVisibility(View.VISIBLE);
                            } else {
                                iconImageView.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("AppPromotionUtil", "Erro ao baixar imagem: " + e.getMessage(), e);
                        mainHandler.post(() -> iconImageView.setVisibility(View.GONE));
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                });
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            if (!isBlank(promotion.description)) {
                TextView descriptionView = new TextView(context);
                descriptionView.setText(promotion.description);
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                descriptionView.setTextColor(Color.BLACK);
                descriptionView.setPadding(0, dp(context, 10), 0, dp(context, 10));
                mainLayout.addView(descriptionView);
            }
            scrollView.addView(mainLayout);
            builder.setView(scrollView);
            // Both labels were given defaults in resolveForLanguage, so the positive button always
            // has text.
            String positiveText = installed ? promotion.openLabel : promotion.buttonLabel;
            String negativeText = promotion.negativeLabel;
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                try {
                    // An installed target is launched directly; if no launch intent resolves,
                    // control falls through to the store and web options.
                    if (installed && !isBlank(packageName)) {
                        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launch != null && launch.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(launch);
                            return;
                        }
                    }
                    if (!isBlank(promotion.url)) {
                        // The store link is built from the extracted package; if no app handles
                        // the market scheme, startActivity throws, the exception is swallowed, and
                        // the web URL is opened instead.
                        if (!isBlank(packageName)) {
                            try {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                context.startActivity(marketIntent);
                                return;
                            } catch (Exception ignore) { }
                        }
                        // The web link is opened as given; when promotion.url is blank the button
                        // only dismisses the dialog.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.url));
                        context.startActivity(webIntent);
                    }
                } catch (Exception e) {
                    // Failures such as no app able to open the link are only logged; the dialog
                    // still closes.
                    Log.e("AppPromotionUtil", "Erro na ação positiva: " + e.getMessage());
                }
            });

            // A null listener makes the negative button only dismiss the dialog.
            builder.setNegativeButton(negativeText, null);
            AlertDialog dialog = builder.create();
            // The window starts transparent; the rounded white background is applied once the
            // dialog is shown.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // AlertDialog creates its buttons only when shown, and getButton returns null before
            // that, so backgrounds and buttons are styled in the show listener.
            dialog.setOnShowListener(d -> {
                if (dialog.getWindow() != null) {
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(Color.WHITE);
                    background.setCornerRadius(dp(context, 15));
                    dialog.getWindow().setBackgroundDrawable(background);
                }

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                styleButton(positiveButton, getThemeColor(context), context);
                styleButton(negativeButton, getThemeColor(context), context);
            });
            // Checked again immediately before show(), so the dialog is shown only while the
            // activity is neither finishing nor destroyed.
            if (activity.isFinishing()) {
                Log.w("AppPromotionUtil", "Dialog não exibido: Activity está finalizando");
                return;
            }
            if (!activity.isDestroyed()) {
                dialog.show();
                Log.d("AppPromotionUtil", "Diálogo de promoção exibido com sucesso");
            }

        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged, and the promotion
            // silently does not appear.
            Log.e("AppPromotionUtil", "Erro ao exibir diálogo de promoção: " + e.getMessage(), e);
        }
    }
    /**
     * Does nothing for a null button. Otherwise it applies white text, a rounded fill in the given
     * color and 5dp side margins; the margins apply only when the button already has layout
     * params.
     */
    private static void styleButton(Button button, int backgroundColor, Context context) {
        if (button != null) {
            button.setTextColor(Color.WHITE);
            button.setAllCaps(false);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(dp(context, 15));
            button.setBackground(background);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            if (params != null) {
                params.setMargins(dp(context, 5), 0, dp(context, 5), 0);
                button.setLayoutParams(params);
            }
        }
    }
    /**
     * A saved THEME_COLOR overrides the color resource unless it is 0, which counts as unset, so a
     * fully transparent black cannot be stored as the theme. A fixed color is returned if the
     * lookup throws.
     */
    public static int getThemeColor(Context context) {
        try {
            int defaultColor = ContextCompat.getColor(context, R.color.theme);
            int savedColor = InAppCampaignPromotionUtil.getPreferences(context).getInt("THEME_COLOR", 0);
            return (savedColor != 0) ? savedColor : defaultColor;
        } catch (Exception e) {
            Log.e("AppPromotionUtil", "Erro ao obter cor do tema: " + e.getMessage());
            return Color.parseColor("#2196F3");
        }
    }

    // =================== Estruturas e Helpers ===================

    /** Seleção do item aplicável com prioridade:
     *  1) match específico pelo package
     *  2) "all", filtrando por URL que NÃo aponta para o mesmo app
     */
    private static PromotionItem selectCampaign(List<PromotionItem> items, String currentPackage) {
        // Returns null for a null or empty list; otherwise the result is a package-specific
        // campaign first, then an "all" campaign, each chosen by latest date.
        if (items == null || items.isEmpty()) return null;

        // A specific match has a non-blank package other than "all" that equals the current
        // package, ignoring case and surrounding spaces.
        Predicate<PromotionItem> matchesPackage = it ->
                !isBlank(it.packageName)
                        && !"all".equalsIgnoreCase(it.packageName.trim())
                        && it.packageName.trim().equalsIgnoreCase(currentPackage);

        // Among several matches the latest date wins; matches with unparseable dates are dropped,
        // so a specific campaign with a bad date loses to an "all" campaign.
        PromotionItem specific = pickLatest(
                items.stream().filter(matchesPackage).toList()
        );
        if (specific != null) {
            Log.d("AppPromotionUtil", "Selecionada campanha específica para: " + specific.packageName);
            return specific;
        }

        // trimOrEmpty lets items without a package be tested without a null check; they never
        // match "all".
        Predicate<PromotionItem> isAll = it -> "all".equalsIgnoreCase(trimOrEmpty(it.packageName));
        // Keeps "all" campaigns whose store link does not point at the running app; links without
        // "id=" are kept.
        Predicate<PromotionItem> urlForAnotherApp = it -> {
            String urlPkg = extractPackageFromUrl(it.url);
            return isBlank(urlPkg) || !urlPkg.equalsIgnoreCase(currentPackage);
        };

        PromotionItem anyAll = pickLatest(
                items.stream().filter(isAll).filter(urlForAnotherApp).toList()
        );
        if (anyAll != null) {
            Log.d("AppPromotionUtil", "Selecionada campanha 'all' como fallback");
        }
        // Null when no "all" candidate has a valid date.
        return anyAll;
    }
    /**
     * Takes the text after the first "id=" up to the next '&', trimmed. Example:
     * "details?id=a.b.c&hl=pt" gives "a.b.c". It returns null for a blank URL, a URL without
     * "id=", or an empty value.
     */
    private static String extractPackageFromUrl(String url) {
        if (isBlank(url)) return null;
        try {
            int i = url.indexOf("id=");
            if (i >= 0) {
                String rest = url.substring(i + 3);
                int amp = rest.indexOf('&');
                String pkg = (amp >= 0) ? rest.substring(0, amp) : rest;
                pkg = pkg.trim();
                return pkg.isEmpty() ? null : pkg;
            }
        } catch (Exception e) {
            Log.e("AppPromotionUtil", "Erro ao extrair package da URL: " + url, e);
        }
        return null;
    }
    /**
     * getPackageInfo throws when the package is not found, so success means installed; Android 13
     * and later use the flags overload, and any exception counts as not installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        if (isBlank(packageName)) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
            } else {
                context.getPackageManager().getPackageInfo(packageName, 0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Null input returns Integer.MAX_VALUE, which passes any "at least N days" test. Otherwise it
     * takes the midnight-to-midnight difference in whole 24-hour days, truncated. Example: day 10
     * to day 13 gives 3; a later d1 gives a negative count.
     */
    private static int daysBetween(Date d1, Date d2) {
        if (d1 == null || d2 == null) return Integer.MAX_VALUE;
        long diff = startOfDay(d2).getTime() - startOfDay(d1).getTime();
        return (int) (diff / (1000L * 60L * 60L * 24L));
    }
    /**
     * Example: 20dp at density 2.0 gives 40px; at density 2.625 it gives 52.5, which rounds to 53.
     */
    private static int dp(Context context, int value) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }
    /**
     * Returns null for a null item. Otherwise it copies the trimmed non-text fields and fills each
     * text from the requested language first, then two fallback languages, before applying
     * defaults to anything still blank.
     */
    private static ResolvedPromotion resolveForLanguage(PromotionItem item, String langTag) {
        if (item == null) return null;

        ResolvedPromotion r = new ResolvedPromotion();
        r.date = trimOrEmpty(item.date);
        r.packageName = trimOrEmpty(item.packageName);
        r.url = trimOrEmpty(item.url);
        // Absent values become "", which checkRemotePromotion treats like any action other than
        // "hide".
        r.whenInstalledAction = trimOrEmpty(item.whenInstalledAction);

        // "pt" and any unlisted tag try Pt, En, Es; "es" tries Es, Pt, En; "en" tries En, Pt, Es.
        switch (langTag) {
            case "pt":
                r.title          = firstNonEmpty(item.titlePt, item.titleEn, item.titleEs);
                r.appName        = firstNonEmpty(item.appNamePt, item.appNameEn, item.appNameEs);
                r.description    = firstNonEmpty(item.appDescriptionPt, item.appDescriptionEn, item.appDescriptionEs);
                r.imageUrl       = firstNonEmpty(item.appImageUrlPt, item.appImageUrlEn, item.appImageUrlEs);
                r.buttonLabel    = firstNonEmpty(item.buttonLabelPt, item.buttonLabelEn, item.buttonLabelEs);
                r.negativeLabel  = firstNonEmpty(item.buttonNegativeLabelPt, item.buttonNegativeLabelEn, item.buttonNegativeLabelEs);
                r.openLabel      = firstNonEmpty(item.buttonOpenLabelPt, item.buttonOpenLabelEn, item.buttonOpenLabelEs);
                break;

            case "es":
                r.title          = firstNonEmpty(item.titleEs, item.titlePt, item.titleEn);
                r.appName        = firstNonEmpty(item.appNameEs, item.appNamePt, item.appNameEn);
                r.description    = firstNonEmpty(item.appDescriptionEs, item.appDescriptionPt, item.appDescriptionEn);
                r.imageUrl       = firstNonEmpty(item.appImageUrlEs, item.appImageUrlPt, item.appImageUrlEn);
                r.buttonLabel    = firstNonEmpty(item.buttonLabelEs, item.buttonLabelPt, item.buttonLabelEn);
                r.negativeLabel  = firstNonEmpty(item.buttonNegativeLabelEs, item.buttonNegativeLabelPt, item.buttonNegativeLabelEn);
                r.openLabel      = firstNonEmpty(item.buttonOpenLabelEs, item.buttonOpenLabelPt, item.buttonOpenLabelEn);
                break;

            case "en":
                r.title          = firstNonEmpty(item.titleEn, item.titlePt, item.titleEs);
                r.appName        = firstNonEmpty(item.appNameEn, item.appNamePt, item.appNameEs);
                r.description    = firstNonEmpty(item.appDescriptionEn, item.appDescriptionPt, item.appDescriptionEs);
                r.imageUrl       = firstNonEmpty(item.appImageUrlEn, item.appImageUrlPt, item.appImageUrlEs);
                r.buttonLabel    = firstNonEmpty(item.buttonLabelEn, item.buttonLabelPt, item.buttonLabelEs);
                r.negativeLabel  = firstNonEmpty(item.buttonNegativeLabelEn, item.buttonNegativeLabelPt, item.buttonNegativeLabelEs);
                r.openLabel      = firstNonEmpty(item.buttonOpenLabelEn, item.buttonOpenLabelPt, item.buttonOpenLabelEs);
                break;

            default:
                r.title          = firstNonEmpty(item.titlePt, item.titleEn, item.titleEs);
                r.appName        = firstNonEmpty(item.appNamePt, item.appNameEn, item.appNameEs);
                r.description    = firstNonEmpty(item.appDescriptionPt, item.appDescriptionEn, item.appDescriptionEs);
                r.imageUrl       = firstNonEmpty(item.appImageUrlPt, item.appImageUrlEn, item.appImageUrlEs);
                r.buttonLabel    = firstNonEmpty(item.buttonLabelPt, item.buttonLabelEn, item.buttonLabelEs);
                r.negativeLabel  = firstNonEmpty(item.buttonNegativeLabelPt, item.buttonNegativeLabelEn, item.buttonNegativeLabelEs);
                r.openLabel      = firstNonEmpty(item.buttonOpenLabelPt, item.buttonOpenLabelEn, item.buttonOpenLabelEs);
                break;
        }

        // The title falls back to the app name and then a fixed text, and the three buttons get
        // fixed labels, so the dialog never shows a blank title or button. Description and
        // imageUrl may stay "", and then the dialog omits them.
        if (isBlank(r.title)) r.title = (!isBlank(r.appName)) ? r.appName : "Promoção";
        if (isBlank(r.buttonLabel)) r.buttonLabel = "OK";
        if (isBlank(r.negativeLabel)) r.negativeLabel = "Cancelar";
        if (isBlank(r.openLabel)) r.openLabel = "Abrir";

        return r;
    }
    /**
     * Returns the first argument that is not blank, trimmed, or "" when all three are blank.
     * Example: ("  ", null, " Hi ") gives "Hi".
     */
    private static String firstNonEmpty(String a, String b, String c) {
        if (!isBlank(a)) return a.trim();
        if (!isBlank(b)) return b.trim();
        if (!isBlank(c)) return c.trim();
        return "";
    }
    /**
     * Items without a valid date are dropped, the rest are sorted by calendar day, newest first,
     * and the first is returned. Stream sorting is stable, so among campaigns on the same day the
     * earliest in the JSON wins.
     */
    private static PromotionItem pickLatest(List<PromotionItem> items) {
        if (items == null || items.isEmpty()) return null;
        return items.stream()
                .filter(it -> hasValidDate(it))
                .sorted(Comparator.comparing(InAppCampaignPromotionUtil::getPromotionDate).reversed())
                .findFirst()
                .orElse(null);
    }
    /**
     * Applies the same test as the specific-package lambda in selectCampaign; item must not be
     * null.
     */
    public static boolean matchesPackage(String target, PromotionItem item) {
        return !isBlank(item.packageName)
                && !"all".equalsIgnoreCase(item.packageName.trim())
                && item.packageName.trim().equalsIgnoreCase(target);
    }
    /**
     * Applies the same "all" test as in selectCampaign; a null packageName gives false.
     */
    public static boolean isAllPackages(PromotionItem item) {
        return "all".equalsIgnoreCase(trimOrEmpty(item.packageName));
    }
    /**
     * A blank URL or one without a package counts as pointing to another app.
     */
    public static boolean isUrlForOtherApp(String target, PromotionItem item) {
        String urlPkg = extractPackageFromUrl(item.url);
        return isBlank(urlPkg) || !urlPkg.equalsIgnoreCase(target);
    }
    /**
     * True only when the date string parses with the shared day/month/year format.
     */
    public static boolean hasValidDate(PromotionItem item) {
        return parseDate(item.date) != null;
    }
    /**
     * Returns null when the date does not parse, because startOfDay passes null through.
     */
    public static Date getPromotionDate(PromotionItem item) {
        return startOfDay(parseDate(item.date));
    }
    /**
     * Uses the default time zone and calendar, so the same instant can fall on different days on
     * devices set to different zones.
     */
    private static Date startOfDay(Date date) {
        if (date == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Blank input returns null without logging. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over instead of failing: day 32 of a month becomes the 1st of the
     * next.
     */
    private static Date parseDate(String dateStr) {
        if (isBlank(dateStr)) return null;
        try {
            return dateFormat.parse(dateStr.trim());
        } catch (ParseException e) {
            Log.e("AppPromotionUtil", "Erro ao parsear data: " + dateStr + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Treats null, "" and whitespace-only strings alike.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
    /**
     * Called from both the executor thread and the main thread; the first call fixes the
     * application context that the shared instance keeps.
     */
    public static SharedPreferencesUtils getPreferences(Context context) {
        if (preferences == null) {
            preferences = new SharedPreferencesUtils(context.getApplicationContext());
        }
        return preferences;
    }
}
