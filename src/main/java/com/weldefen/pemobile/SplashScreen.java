/*
 * Runs the first-launch setup on a background thread: it copies and refreshes Parametres, then
 * installs the three databases. If that took less than _splashTime milliseconds, the thread keeps
 * waiting until the total reaches it. It then posts an empty message to a Handler created on the
 * main thread when this activity was constructed, so handleMessage runs there, finishes the splash
 * and opens ActiviteAccueil.
 */
package com.weldefen.pemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldefen.pemobile.recherche.utils.CommuneDatabaseAssistant;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;
import com.weldefen.pemobile.recherche.utils.RomeDatabaseAssistant;

/**
 * Cette activite est appelee au demarrage de l'application
 *
 */
public class SplashScreen extends Activity {

    /**
     * Reused by the thread: first the start timestamp, then the elapsed setup time, then the
     * remaining wait.
     */
    private long time;

    // The minimum time the splash screen is shown, useful to display the splash for at least some amount of time when loading the main form is quite fast
    private static long _splashTime = 5000;

    /**
     * Only the arrival of a message matters; its what value is ignored.
     */
    private final Handler uiCallback = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Finishing removes the splash from the back stack, so pressing back on the home
            // screen does not return to it.
            SplashScreen.this.finish();

            Intent intent = new Intent(SplashScreen.this, ActiviteAccueil.class);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activite_splashscreen);

        // Show the splash screen while the data is being prepared
        this.showSplashScreen();
    }

    private void installation() {
        // Must run before updateParametres, which reads the file this copies; without it, the
        // first update would start from an empty object.
        Parametres.installation(this);
        Parametres.updateParametres(this);

        new MemoryDatabaseAssistant(this).installation();
        new RomeDatabaseAssistant(this).installation();
        new CommuneDatabaseAssistant(this).installation();
    }

    private void showSplashScreen() {

        // Start a new thread that will install and update all the data
        Thread splashThread = new Thread() {
            @Override
            public void run() {

                // Setup time is measured on this thread, so the splash wait covers network and
                // database work.
                time = System.currentTimeMillis();

                installation();

                time = System.currentTimeMillis() - time;

                // if the splash takes less time than splashTime, we wait the splash remain x time
                if (time < _splashTime) {
                    // For example, a setup taking 1200 ms leaves 3800 ms, slept as 38 steps of 100
                    // ms.
                    time = _splashTime - time;
                    // Temps totale en milli de la boucle
                    int timeWait = 0;

                    while (timeWait < time) {

                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            // An interruption is only printed; the loop still counts the step as
                            // 100 ms and keeps waiting.
                            e.printStackTrace();
                        }
                        timeWait += 100;
                    }
                }

                // When everything is ready, we finish
                uiCallback.sendEmptyMessage(0);
            }
        };

        // Setup runs off the main thread, so the splash layout stays on screen while it works.
        splashThread.start();
    }
}
