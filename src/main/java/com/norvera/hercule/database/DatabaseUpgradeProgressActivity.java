package com.norvera.hercule.database;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvera.hercule.MainActivity;
import com.norvera.hercule.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activité indiquant la progression de la mise à jour de la base de données
 */
public class DatabaseUpgradeProgressActivity extends AppCompatActivity {

    /** Latch décomptée une fois la tâche de progression associée à la base de données */
    private static CountDownLatch readyLatch;

    /** Chemin vers la sauvegarde de la base de données ou NULL si pas de sauvegarde */
    private File backupFile;

    /** ProgressBar indiquant la progression de la mise à jour */
    private ProgressBar progressBar;

    /** Contient l'étape en cours et le pourcentage au dessus de la barre de progression */
    private TextView progressText;

    /** Contient l'étape dans laquelle se trouve l'upgrade de la base de données */
    private String statusMessage;

    /** Contient la mise à jour s'est déroulée ou non correctement */
    private boolean upgradeFailed;

    /** TextView du message */
    private TextView messageText;

    /** TextView affichant le résultat */
    private TextView resultText;

    /** Bouton d'arrêt de l'application */
    private Button exitButton;

    /** Le layout contenant les éléments graphiques indiquant la progression de l'upgrade */
    private LinearLayout progressContainer;

    /** Le layout contenant les éléments graphiques indiquant le résultat de l'upgrade */
    private LinearLayout resultContainer;

    /** Contexte de l'application */
    private Context appContext;

    /**
     * The task is built before the views are looked up, so its constructor registers the listener
     * and counts down the latch before any progress can be shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558444);

        UpgradeTask upgradeTask = new UpgradeTask();

        // Récupération du Context de l'application
        appContext = getApplicationContext();

        // Réinitialisation du flag indiquant que l'upgrade a échoué
        upgradeFailed = false;

        // Réinitialisation de la sauvegarde effectuée
        backupFile = null;

        // Récupération des graphs views
        progressBar = findViewById(R.id.progress_bar_database_upgrade);
        progressText = findViewById(R.id.text_database_upgrade_subtitle);
        messageText = findViewById(R.id.text_database_upgrade_message);
        resultText = findViewById(R.id.text_database_result);
        exitButton = findViewById(R.id.button_exit);
        progressContainer = findViewById(R.id.container_progress);
        resultContainer = findViewById(R.id.container_result);

        // Lancement de la tâche de mise à jour de la base de données
        upgradeTask.execute();
    }

    /**
     * Positionne une latch qui sera décomptée une fois la tâche de progression associée
     * à la base de données
     * @param latch la latch à décompter
     */
    public static void setReadyLatch(CountDownLatch latch) {
        // The latch is static, so it applies to the next UpgradeTask created in any instance of
        // this activity.
        readyLatch = latch;
    }

    @Override
    public void onBackPressed() {
        // Le bouton retour est désactivé
    }

    /**
     * [Méthode appelée par le clic sur le bouton de sortie de l'application]
     * Arrête l'application
     * @param view la vue cliquée (le bouton de fermeture de l'application)
     */
    public void exitButtonClicked(View view) {
        // Restauration éventuelle de la sauvegarde
        restoreBackup();

        // On se crée une nouvelle intention vers MainActivity
        Intent finishIntent = new Intent(appContext, MainActivity.class);

        // On ferme les activités au dessus de MainActivity et on place l'intention vers
        // MainActivity en haut de la pile des activités de l'application
        finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // On ajoute la valeur true à l'intention afin qu'elle soit exploitée par MainActivity
        finishIntent.putExtra("exit", true);

        // On lance la nouvelle intention
        startActivity(finishIntent);

        // On se ferme
        finish();
    }

    /**
     * Restaure la base de données depuis la sauvegarde si une sauvegarde a été signalée
     */
    private void restoreBackup() {
        // A restore happens only when both the flag and a backup file have been set through
        // onError.
        if (upgradeFailed && backupFile != null)
            DatabaseHelper.getInstance().restoreFromBackup(Uri.fromFile(backupFile));
    }

    /**
     * Mise à jour de la base de données, exécutée de manière asynchrone
     * Lorsqu'un message de progression est envoyé, met à jour la barre de progression
     * et le texte correspondant
     */
    private class UpgradeTask extends AsyncTask<Void, Integer, Void> implements DatabaseHelper.ProgressListener {

        /** TRUE si l'upgrade est terminé */
        private boolean finished = false;
        /**
         * This lock guards finished between the DatabaseHelper thread calling onFinished and the
         * background thread in doInBackground.
         */
        private final Lock lock = new ReentrantLock();
        private final Condition finishedCondition = lock.newCondition();

        public UpgradeTask() {
            // Association du listener à la base de données
            DatabaseHelper.getInstance().setListener(this);

            // Counting down here tells the waiting code that this task's progress listener is
            // registered with DatabaseHelper.
            if(readyLatch != null)
                readyLatch.countDown();
        }

        /**
         * [Méthode appelée depuis DatabaseHelper]
         * Appelée par la base de données une fois la mise à jour terminée. Un flag est placé
         * à 'true' afin de terminer doInBackground()
         */
        @Override
        public void onFinished() {
            // finished is set and signalled under the lock, so the waiting loop cannot miss the
            // change between its check and await().
            lock.lock();
            finished = true;
            finishedCondition.signal();
            lock.unlock();
        }

        /**
         * [Méthode appelée depuis DatabaseHelper]
         * Appelée par la base de données en cas d'erreur lors de la mise à jour de la base.
         * Mémorise l'erreur et le chemin de la sauvegarde.
         * @param backupFile chemin vers le backup de la base de données
         * @param errorMessage message d'erreur
         */
        @Override
        public void onError(File backupFile, String errorMessage) {
            // The flag and backupFile decide both the result screen in onPostExecute and the
            // restore in restoreBackup.
            upgradeFailed = true;
            DatabaseUpgradeProgressActivity.this.backupFile = backupFile;
        }

        /**
         * [Méthode appelée depuis DatabaseHelper]
         * Met à jour le message de statut notifiant à l'utilisateur l'étape en cours
         * @param statusMessage message de statut
         */
        @Override
        public void onMessage(String statusMessage) {
            // The message is only stored here; it appears on screen at the next progress update.
            DatabaseUpgradeProgressActivity.this.statusMessage = statusMessage;
        }

        /**
         * [Méthode appelée depuis DatabaseHelper]
         * Appelée lorsqu'un message de progression est envoyé
         * Appelle publishProgress() afin de déclencher la méthode onProgressUpdate()
         * @param percent valeur du message de progression (de 0 à 100)
         */
        @Override
        public void onProgress(int percent) {
            // This may be called from a non-UI thread; publishProgress moves the UI update onto
            // the main thread through onProgressUpdate.
            publishProgress(percent);
        }

        /**
         * Méthode exécutée dans un Thread à part. Attend que la base de données soit mise à jour
         * pour se terminer.
         * @param params inutilisés
         * @return null
         */
        @Override
        protected Void doInBackground(Void... params) {

            // On place un lock (finished est modifié depuis une méthode appelée par la base
            // de données
            lock.lock();

            // Tant que l'upgrade n'est pas finie
            while(!finished) {
                // The loop checks finished again after each wakeup, so a spurious return from
                // await() does not end the wait early.
                try {
                    // On attend la notification venant de la base annonçant la fin de l'upgrade
                    finishedCondition.await();

                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }

            // On lève le lock
            lock.unlock();

            // On renvoie null
            return null;
        }

        /**
         * Modifie l'interface de l'activité :
         * Si l'upgrade a échoué, rend visible le message de résultat, sinon ferme l'activité
         * @param v le retour de doInBackground() (toujours null)
         */
        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread after doInBackground returns, that is, once onFinished has
            // been called.
            super.onPostExecute(v);

            // Si l'upgrade a échoué
            if(upgradeFailed) {
                // On liste les messages associés au résultat
                resultText.setText(getString(2131951719,
                        exitButton.getText().toString()));
                progressContainer.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
            } else
                // Sinon, on ferme l'activité
                finish();
        }

        /**
         * Met à jour la barre de progression et le pourcentage positionné dans progressText
         * @param progress valeur du nouveau rapport (de 0 à 100)
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            // On appelle la méthode parente
            super.onProgressUpdate(progress);

            // progress[0] is expected to be 0 to 100, matching the bar's range.
            progressBar.setProgress(progress[0]);

            // For example, the message "Copy" at 40 gives "Copy... (40 %)". With no message, a
            // string resource is used, without the "...".
            progressText.setText((statusMessage == null ?
                            appContext.getString(2131951720) : statusMessage + "...") +
                    " (" + progress[0] + " " + "%" + ")");
        }
    }
}
