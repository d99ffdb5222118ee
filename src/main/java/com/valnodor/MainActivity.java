/*
 * Runs the launcher screen. On each create it stores a ConnectionDetector and the database root in
 * statics that adapters and fragments read, starts an anonymous sign-in, and fills the container
 * with MainFragment. The bottom bar swaps the container between OfferFragment and a new
 * MainFragment. Adapters call show_no_internet from their tap handlers when a check finds no
 * network.
 */
package com.valnodor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.valnodor.Utils.ConnectionDetector;
import com.valnodor.fragment.MainFragment;
import com.valnodor.fragment.OfferFragment;

/**
 * The launcher: signs in anonymously and shows the categories or, from the bottom bar, the offers.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Replaced on every onCreate, so it always wraps the newest MainActivity; CategoryAdapter
     * reads it on each tap, not at bind time.
     */
    public static ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: category pages restored before their categories load again
        // would be past the list's end and recreate the activity once more.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        connectionDetector = new ConnectionDetector(this);
        Common.mDatabase = FirebaseDatabase.getInstance().getReference();
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        // The sign-in completes later, so Common.currentUser is unset until then; a failed sign-in
        // leaves it unchanged and reports nothing.
        auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Common.currentUser = auth.getCurrentUser();
                }
            }
        });
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item other than offers, including the apps item, gives MainFragment; every
                // selection builds a new fragment, so reselecting a tab rebuilds its screen.
                show(item.getItemId() == R.id.navigation_offers ? new OfferFragment() : new MainFragment());
                return true;
            }
        });
        // Since super gets no saved state, this first screen is built on every create, including
        // after a recreation.
        show(new MainFragment());
    }

    private void show(Fragment fragment) {
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // undoing a switch; commit() applies it on a later pass of the main looper.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void show_no_internet() {
        // The message is anchored on the fragment container, so it shows above the bottom bar.
        Snackbar.make(findViewById(R.id.container), R.string.no_internet, Snackbar.LENGTH_LONG).show();
    }
}
