/*
 * Holds the application's runtime settings as static fields backed by a JSON file named json in
 * the app files directory. installation copies a bundled asset to that file once. updateParametres
 * loads the stored JSON, replaces each top-level key that the web service returns, and copies the
 * merged object into the static fields. It also pushes URLs into SoapManager.HOST and UrlGSA.HOST,
 * and then writes the merged object back. The calendar methods compare today's date at midnight
 * with each Mois entry's ddMMyyyy strings to find the upcoming months or the period that applies
 * now. Until updateParametres runs, the fields keep their initial values.
 */
package com.weldefen.pemobile;

import android.content.Context;

import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.SoapManager;
import com.weldefen.pemobile.recherche.models.UrlGSA;
import com.weldefen.pemobile.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * La classe Parametres contient toutes les donnees necessaires au fonctionnement de l'application
 * <p>
 * Elle est mis a jour a chaque reveil de l'application a partir de la page json du portail
 * <p>
 */
public class Parametres {

    /**
     * Same name for the bundled asset and for the copy in the files directory.
     */
    private static final String FILENAME = "json";

    /**
     * Top-level keys of the JSON; the keys below each group are read inside the services object,
     * the urls object and each datesactus entry.
     */
    private static final String KEY_SERVICE = "services";
    private static final String KEY_SERVICE_ACTU = "actu";
    private static final String KEY_SERVICE_ALTERNANCE = "alternance";

    private static final String KEY_NB = "nb_offres_dispo";

    private static final String KEY_URL = "urls";
    private static final String KEY_URL_ACTU = "actu";
    private static final String KEY_URL_GSA = "gsa";
    private static final String KEY_URL_MAJ = "maj_android";

    private static final String KEY_MESSAGE = "messages";
    /**
     * Public keys that other classes use to look up texts in messages.
     */
    public static final String KEY_MESS_ACTU_FAIT           = "actu_fait";
    public static final String KEY_MESS_ACTU_ACCUEIL        = "actu_accueil";
    public static final String KEY_MESS_ACTU_IS             = "actu_is";
    public static final String KEY_MESS_ACTU_INDISPO        = "actu_indisponible";
    public static final String KEY_MESS_ACTU_EXEMPT         = "actu_radie_exempte";
    public static final String KEY_MESS_ACTU_HORS_PERIODE   = "actu_hors_periode";

    private static final String KEY_ASSEDIC = "codesAssedic";

    private static final String KEY_CALENDRIER = "datesactus";
    private static final String KEY_CALENDRIER_DEBUT = "debut";
    private static final String KEY_CALENDRIER_PAIEMENT = "paiement";
    private static final String KEY_CALENDRIER_FIN = "fin";

    /**
     * Version compared by Utils.requireMAJ; it is replaced by the part before the semicolon in
     * maj_android.
     */
    public static String maj_version = "2.0";

    /**
     * Replaced by the part after the semicolon in maj_android.
     */
    public static String url_maj = "http://www.google.com";

    private static final String WEBSERVICE_URL_PRD = "http://partenaires.pole-emploi.fr/partenaires/bov2/tools/partenaires/mobile/getFluxMobile.jspz";
    private static final String WEBSERVICE_URL_PRP = "http://partenaires.pole-emploi.rac-fr.org/partenaires/bov2/tools/partenaires/mobile/getFluxMobile.jspz";

    /**
     * Selects the endpoint in updateParametres; false selects WEBSERVICE_URL_PRD.
     */
    private static final Boolean TEST_APP = false;

    /**
     * Stays 0 until the nb_offres_dispo key is read; the home screen treats 0 as unknown.
     */
    public static int nb_offres_dispo;

    public static String url_actu;
    public static String url_gsa;

    /**
     * Both stay false until the services object parses; a parse failure forces both back to false.
     */
    public static boolean service_actu;
    public static boolean service_alternance;

    /**
     * Cleared and refilled whenever the messages key is present, so keys dropped by the service
     * disappear.
     */
    public static HashMap<String, String> messages = new HashMap<String, String>();

    /**
     * Maps each key of the codesAssedic object to its string value.
     */
    public static HashMap<String, String> assedic = new HashMap<String, String>();

    /**
     * Replaced by a new list each time datesactus is present; entries keep JSON order, which the
     * period searches rely on being chronological.
     */
    public static ArrayList<Mois> calendrier = new ArrayList<Mois>();

    /**
     * Methode appelee pour copier le fichier des parametres depuis les assets s'il n'existe pas encore
     *
     * @param context
     */
    public static void installation(Context context) {

        String destPath = context.getApplicationContext().getFilesDir().getAbsolutePath();

        File fichier = new File(destPath + "/" + FILENAME);

        // Copies only when the file is absent, so a file already rewritten by setParametres
        // survives later launches.
        if (!fichier.exists()) {
            try {
                InputStream in = context.getApplicationContext().getAssets().open(Parametres.FILENAME);
                FileOutputStream out = new FileOutputStream(destPath + "/" + FILENAME);
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];
                int read;

                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                out.close();
                in.close();
            } catch (Exception e) {
                // A failure is only printed; getParametres then finds no file, or a partial one,
                // and returns an empty object.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored JSON, or an empty JSONObject when the file is missing, unreadable or not
     * valid JSON, so callers never receive null.
     */
    public static JSONObject getParametres(Context context) {

        JSONObject parametres = new JSONObject();

        String destPath = context.getApplicationContext().getFilesDir().getAbsolutePath();

        File fichier = new File(destPath + "/" + Parametres.FILENAME);

        try {
            FileInputStream in = new FileInputStream(fichier);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringWriter writer = new StringWriter();
            String line;

            // readLine drops line breaks, and the lines are joined without them; JSON treats those
            // breaks as whitespace, so parsing is unaffected.
            while ((line = bufferedReader.readLine()) != null) {
                writer.write(line);
            }
            bufferedReader.close();

            parametres = new JSONObject(writer.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parametres;
    }

    /**
     * Overwrites the whole file with the compact form of the object; errors are printed and the
     * old content may be lost.
     */
    public static void setParametres(Context context, JSONObject parametres) {

        String destPath = context.getApplicationContext().getFilesDir().getAbsolutePath();

        try {
            FileWriter writer = new FileWriter(destPath + "/" + FILENAME);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);

            bufferedWriter.write(parametres.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Methode appelee pour mettre a jour la table des parametres a partir du webservice du portail
     *
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void updateParametres(Context context) {

        // Starts from the stored object, so keys absent from the response keep their stored
        // values.
        JSONObject parametres = Parametres.getParametres(context);
        JSONObject modifs = new JSONObject();

        try {

            URL url;

            if (TEST_APP) {
                url = new URL(WEBSERVICE_URL_PRP);
            } else {
                url = new URL(WEBSERVICE_URL_PRD);
            }

            // The InputSource only wraps the connection stream; the reader below decodes it with
            // the platform default charset.
            InputSource is = new InputSource(url.openStream());

            InputStreamReader inputStreamReader = new InputStreamReader(is.getByteStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringWriter writer = new StringWriter();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                writer.write(line);
            }
            bufferedReader.close();

            // An empty response leaves modifs empty, and the merge below is skipped.
            if (writer.toString().length() > 0) {
                modifs = new JSONObject(writer.toString());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Replacement happens per top-level key and is not a deep merge: if the response has urls
        // with only gsa, the stored actu and maj_android entries under urls are dropped.
        if (modifs.length() > 0) {

            Iterator<String> it = modifs.keys();

            while (it.hasNext()) {
                String key = it.next();

                parametres.remove(key);
                try {
                    parametres.put(key, modifs.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The merged object is parsed even when the download failed, so stored values still fill
        // the statics offline.
        Iterator<String> it = parametres.keys();

        while (it.hasNext()) {

            String cle = it.next();

            if (cle.equals(KEY_NB)) {
                try {
                    Parametres.nb_offres_dispo = parametres.getInt(cle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (cle.equals(KEY_URL)) {
                try {
                    JSONObject urls = parametres.getJSONObject(cle);

                    Iterator<String> cle_urls = urls.keys();

                    while (cle_urls.hasNext()) {

                        String cleUrl = cle_urls.next();

                        String url = urls.getString(cleUrl);

                        if (cleUrl.equals(KEY_URL_ACTU) && url != null) {
                            Parametres.url_actu = urls.getString(KEY_URL_ACTU);
                            // The SOAP client host follows the actu URL, so it changes as soon as
                            // the parameters are read.
                            SoapManager.HOST = Parametres.url_actu;
                        }

                        if (cleUrl.equals(KEY_URL_GSA) && url != null) {
                            Parametres.url_gsa = urls.getString(KEY_URL_GSA);
                            UrlGSA.HOST = Parametres.url_gsa;
                        }

                        if (cleUrl.equals(KEY_URL_MAJ) && url != null) {
                            // maj_android has the form version;link; for example 2.1;X sets
                            // maj_version to 2.1 and url_maj to X.
                            Parametres.maj_version = urls.getString(KEY_URL_MAJ).split(";")[0];
                            Parametres.url_maj = urls.getString(KEY_URL_MAJ).split(";")[1];
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (cle.equals(KEY_SERVICE)) {
                try {
                    JSONObject services = parametres.getJSONObject(cle);

                    // Only the value 1 enables a service; a missing or non-numeric actu throws
                    // before alternance is read, and the catch sets both flags to false.
                    if (services.getInt(KEY_SERVICE_ACTU) == 1) {
                        Parametres.service_actu = true;
                    } else {
                        Parametres.service_actu = false;
                    }

                    if (services.getInt(KEY_SERVICE_ALTERNANCE) == 1) {
                        Parametres.service_alternance = true;
                    } else {
                        Parametres.service_alternance = false;
                    }
                } catch (JSONException e) {
                    Parametres.service_actu = false;
                    Parametres.service_alternance = false;

                    e.printStackTrace();
                }
            }

            if (cle.equals(KEY_MESSAGE)) {
                try {
                    JSONObject messageList = parametres.getJSONObject(cle);
                    // Cleared first, so a parse error part way through leaves only the messages
                    // read before it.
                    Parametres.messages.clear();

                    Iterator<String> cle_messages = messageList.keys();

                    while (cle_messages.hasNext()) {

                        String cleMessage = cle_messages.next();

                        // The HTML entity for an apostrophe is turned back into a plain quote
                        // before storing.
                        String leMessage = messageList.getString(cleMessage).replaceAll("&#039;", "'");

                        Parametres.messages.put(cleMessage, leMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (cle.equals(KEY_CALENDRIER)) {
                try {
                    JSONArray listeMois = parametres.getJSONArray(cle);

                    // A fresh list replaces the old one, so an error on entry n leaves entries 0
                    // to n-1.
                    Parametres.calendrier = new ArrayList<Mois>();

                    for (int i = 0; i < listeMois.length(); i++) {
                        JSONObject moisCourant = listeMois.getJSONObject(i);
                        // Mois is an inner, non-static class, so a throwaway Parametres instance
                        // is created to own each entry.
                        Mois unMois = new Parametres().new Mois(moisCourant.getString(KEY_CALENDRIER_DEBUT), moisCourant.getString(KEY_CALENDRIER_PAIEMENT), moisCourant.getString(KEY_CALENDRIER_FIN));
                        Parametres.calendrier.add(unMois);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (cle.equals(KEY_ASSEDIC)) {
                try {
                    JSONObject assedics = parametres.getJSONObject(cle);
                    // Cleared before refilling, so departments removed by the service disappear.
                    Parametres.assedic.clear();

                    Iterator<String> cle_assedics = assedics.keys();

                    while (cle_assedics.hasNext()) {

                        String dept = cle_assedics.next();

                        Parametres.assedic.put(dept, assedics.getString(dept));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Persists the merged object, so the next launch, or a launch with no network, starts from
        // it.
        Parametres.setParametres(context, parametres);
    }

    /**
     * Returns the months whose begin date is today or later, in list order; if today falls
     * mid-month after one begin, only the later months are kept.
     */
    public static ArrayList<Mois> getCalendar() {

        Calendar currentDate = Calendar.getInstance();
        Date theCurrentTime = currentDate.getTime();
        // The deprecated Date constructor builds today at local midnight, so the time of day
        // cannot affect comparisons with the day-precision dates.
        Date currentTime = new Date(theCurrentTime.getYear(), theCurrentTime.getMonth(), theCurrentTime.getDate());

        ArrayList<Mois> partialCalendrier = new ArrayList<Parametres.Mois>();
        int index = 0;
        for (Iterator<Mois> iterator = calendrier.iterator(); iterator.hasNext(); ) {
            Mois beginDateFull = iterator.next();
            Date beginDate = DateUtil.dateFromString(beginDateFull.debut, "ddMMyyyy");

            int compareDate = currentTime.compareTo(beginDate);

            if (compareDate <= 0) {
                // index always equals the list size, so this simply appends.
                partialCalendrier.add(index, beginDateFull);
                index = index + 1;
            }
        }
        return partialCalendrier;
    }

    /**
     * Returns the first month where today equals the begin or end date, lies strictly between
     * them, or falls in the gap after the previous month's end and before this month's begin. For
     * example, if month A ends before today and month B begins after it, B is returned.
     */
    public static Mois getCurrentActuPeriod() {

        Calendar currentDate = Calendar.getInstance();
        Date theCurrentTime = currentDate.getTime();
        Date currentTime = new Date(theCurrentTime.getYear(), theCurrentTime.getMonth(), theCurrentTime.getDate());

        Date oldEndDate = null;

        for (Iterator<Mois> iterator = calendrier.iterator(); iterator.hasNext(); ) {
            Mois mois = iterator.next();

            Date beginDate = DateUtil.dateFromString(mois.debut, "ddMMyyyy");
            Date endDate = DateUtil.dateFromString(mois.fin, "ddMMyyyy");

            int currentBeginDateCompare = beginDate.compareTo(currentTime);
            int currentEndDateCompare = endDate.compareTo(currentTime);
            int oldEndDateCompare;
            if (oldEndDate == null) {
                // With no previous month, -1 treats the gap as open, so a first month starting
                // after today is returned.
                oldEndDateCompare = -1;
            } else {
                oldEndDateCompare = oldEndDate.compareTo(currentTime);
            }

            if (currentBeginDateCompare == 0 || currentEndDateCompare == 0 || (currentBeginDateCompare < 0 && currentEndDateCompare > 0) 
                || (oldEndDateCompare < 0 && currentBeginDateCompare > 0)) {
                return mois;
            }

            // A copy of this end date becomes the lower edge of the gap tested against the next
            // month.
            oldEndDate = new Date(endDate.getTime());
        }

        // Null when the calendar is empty or today is past every month's end.
        return null;
    }

    /**
     * Retrieving informations to be displayed on HomePage
     * 
     * @return A model data containing all required informations</br>
     *          index 0 value to be used for the Month</br>
     *          index 1 value to be used for the BeginDate</br>
     *          index 2 value to be used for the EndDate</br>
     */
    public static ArrayList<String> getInfosForHomePage() {

        // Applies the same matching rule as getCurrentActuPeriod, and both branches build the same
        // list. It holds the capitalised MMMM month name of the begin date, then the begin and end
        // dates as dd/MM/yyyy.
        Calendar currentDate = Calendar.getInstance();
        Date theCurrentTime = currentDate.getTime();
        Date currentTime = new Date(theCurrentTime.getYear(), theCurrentTime.getMonth(), theCurrentTime.getDate());

        Date oldEndDate = null;

        ArrayList<String> list = null;

        for (Iterator<Mois> iterator = calendrier.iterator(); iterator.hasNext(); ) {
            Mois beginDateFull = iterator.next();

            Date beginDate = DateUtil.dateFromString(beginDateFull.debut, "ddMMyyyy");
            Date endDate = DateUtil.dateFromString(beginDateFull.fin, "ddMMyyyy");

            int currentBeginDateCompare = beginDate.compareTo(currentTime);
            int currentEndDateCompare = endDate.compareTo(currentTime);
            int oldEndDateCompare;
            if (oldEndDate == null) {
                oldEndDateCompare = -1;
            } else {
                oldEndDateCompare = oldEndDate.compareTo(currentTime);
            }

            if (currentBeginDateCompare == 0 || currentEndDateCompare == 0 || (currentBeginDateCompare < 0 && currentEndDateCompare > 0)) {

                list = new ArrayList<String>();
                list.add(0, Utils.capitalizeString(DateUtil.reformatDate(beginDateFull.debut, "ddMMyyyy", "MMMM")));
                list.add(1, DateUtil.reformatDate(beginDateFull.debut, "ddMMyyyy", "dd/MM/yyyy"));
                list.add(2, DateUtil.reformatDate(beginDateFull.fin, "ddMMyyyy", "dd/MM/yyyy"));

                return list;

            } else if (oldEndDateCompare < 0 && currentBeginDateCompare > 0) {

                list = new ArrayList<String>();
                list.add(0, Utils.capitalizeString(DateUtil.reformatDate(beginDateFull.debut, "ddMMyyyy", "MMMM")));
                list.add(1, DateUtil.reformatDate(beginDateFull.debut, "ddMMyyyy", "dd/MM/yyyy"));
                list.add(2, DateUtil.reformatDate(beginDateFull.fin, "ddMMyyyy", "dd/MM/yyyy"));

                return list;
            }

            oldEndDate = new Date(endDate.getTime());
        }

        // Still null here, because every match returns early.
        return list;
    }

    /**
     * One calendar period held as three unparsed ddMMyyyy strings: begin, payment and end; the
     * public format constants name the patterns used with them.
     */
    public class Mois {

        public static final String CalendarDateFormat = "ddMMyyyy";
        public static final String MonthFormat = "MMMM";
        public static final String MonthAndYearFormat = "MMMM yyyy";
        public static final String DayDateFormat = "dd/MM/yyyy";
        public static final String HourDateFormat = "HH:mm";
        public static final String FullDateFormat = "dd MMM yyyy";
        public static final String ProsodieDateFormat = "dd-MM-yyyy hh:mm";

        public String debut;

        public String paiement;

        public String fin;

        /**
         * Package-private, so only classes in this package, such as updateParametres, can create
         * entries.
         */
        Mois(String debut, String paiement, String fin) {
            this.debut = debut;
            this.paiement = paiement;
            this.fin = fin;
        }
    }
}
