/*
 * Shows a loading screen while a video is being produced, and lets outside code update the
 * progress text and open the finished video. Static fields hold this activity and its views so
 * that the static methods can reach them without a reference. Those fields are set in onCreate, so
 * the static methods work only after it has run. A background thread animates trailing dots by
 * posting text changes to the UI thread once per second until openVideoAndFinish or onDestroy
 * interrupts it. A tic-tac-toe game object is also created and reset when the screen opens.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.tictactoe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.banners.BannerView;
import com.brivorio.birthdayphototovideomaker.photoeffect.activity.VID_PlayActivity;
import com.videostatus.slowmotion.like.R;

import unnamed.BannerAdManager;
import unnamed.TicTacToeGame;

public class New_Activity extends AppCompatActivity {

    public FrameLayout adContainer;
    public BannerView banner;
    public BannerAdManager adHelper;

    /**
     * Starts true so that the first handleTurn(true) in onCreate only flips it to false and does
     * not ask the game for a move.
     */
    public boolean busy = true;
    public boolean playerTurn = false;
    public TicTacToeGame game;
    public Boolean twoPlayers;
    public int mode;
    /**
     * Assigned in onCreate; openVideoAndFinish uses it to start the player and close this screen.
     */
    public static Activity activity;
    public static TextView txtVideo,percentageText;
    public static TextView openView;
    public static TextView dotText;

    /**
     * Dot phase from 1 to 3, read and written only by the dots thread through the static
     * accessors.
     */
    public int dotCount=1;
    public static Thread dotsThread;
    public static LinearLayout completeLayout;
    public static LinearLayout loadLayout;

    /**
     * Touches a view, so it must be called on the UI thread; for example "45" shows "(45%)".
     */
    public static void setPercentage(String percentage) {
        percentageText.setText("("+percentage+"%)");
    }
    /**
     * The path goes under the standard EXTRA_TEXT key. NEW_TASK with CLEAR_TASK leaves the player
     * as the only activity in its task, so Back cannot return here.
     */
    public static void openVideoAndFinish(final String videoPath) {
        dotText.setVisibility(View.GONE);
        dotsThread.interrupt();
        Intent intent = new Intent(activity, VID_PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("android.intent.extra.TEXT", videoPath);
        activity.startActivity(intent);
        activity.finish();
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.screen_game);

        adContainer= findViewById(R.id.adContainer);
        banner = findViewById(R.id.banner);

        adHelper = new BannerAdManager(this);
        // Without a network the banner is never requested and stays empty.
        if (adHelper.isNetworkAvailable()) {
            adHelper.showAppnextBanner(banner);
        }

        openView = findViewById(R.id.open);
        txtVideo = findViewById(R.id.txt_video);
        percentageText = findViewById(R.id.txt_percentage);

        // Starting state: the loading layout is visible, and the complete layout and open view are
        // hidden.
        openView.setVisibility(View.GONE);
        completeLayout = findViewById(R.id.complete_layout);
        completeLayout.setVisibility(View.GONE);
        loadLayout = findViewById(R.id.load_layout);
        loadLayout.setVisibility(View.VISIBLE);

        initViews();
        game = new TicTacToeGame();
        activity = this;
        // Traced from the start, busy is true, so this sets playerTurn true, clears the board and
        // sets busy to false without making a move.
        handleTurn(true);

        // Must be assigned before the thread starts, because the thread reads it through
        // getDotText.
        dotText=findViewById(R.id.txt_dot);
        // Cycles the loading dots once per second until the thread is interrupted (the video is
        // ready, or this screen is destroyed).
        dotsThread=new Thread() {
            @Override
            public void run() {
                try {
                    // Phase 1 shows " . " and moves to 2, phase 2 shows " . . " and moves to 3,
                    // and phase 3 shows " . . ." and returns to 1. An interrupt that lands outside
                    // sleep makes the next sleep throw, so the loop ends within one cycle.
                    while (true) {
                        sleep(1000);
                        if (getDotCount(New_Activity.this) == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDotText().setText(" . ");
                                }
                            });
                            setDotCount(New_Activity.this, getDotCount(New_Activity.this) + 1);
                        } else if (getDotCount(New_Activity.this) == 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDotText().setText(" . . ");
                                }
                            });
                            setDotCount(New_Activity.this, getDotCount(New_Activity.this) + 1);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDotText().setText(" . . .");
                                }
                            });
                            setDotCount(New_Activity.this, 1);
                        }
                    }
                } catch (InterruptedException e) {
                    // Being interrupted is the normal way this thread ends; only the stack trace
                    // is printed.
                    e.printStackTrace();
                }
            }
        };
        dotsThread.start();
    }

    // A recreated screen starts its own thread, so this one's ends here.
    @Override
    public void onDestroy() {
        super.onDestroy();
        dotsThread.interrupt();
    }

    public void initViews() {
    }

    /**
     * Every call toggles busy. With cpuFirst true and busy false, the game's next move is placed
     * as '0' and busy becomes true.
     */
    public final void handleTurn(boolean cpuFirst) {
        playerTurn = cpuFirst;
        game.clear();
        if (playerTurn) {
            if (this.busy) {
                this.busy = false;
            } else {
                int move = game.nextMove();
                // Both branches place the move as '0'.
                if (mode == 2 && twoPlayers) {
                    makeMove('0', move);
                } else {
                    makeMove('0', move);
                }
                this.busy = true;
            }
        }else if (this.busy) {
            this.busy = false;
        } else {
            this.busy = true;
        }
    }

    public final void makeMove(char player, final int cell) {
        System.out.println("====>>>>setmove");

        game.setMove(player,cell);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled, without acting on it.
        return true;
    }

    @Override
    public void onBackPressed() {
    }
    public static TextView getDotText() {
        return dotText;
    }

    public static int getDotCount(New_Activity activity) {
        return activity.dotCount;
    }

    /**
     * Returns the value it stored.
     */
    public static int setDotCount(New_Activity activity, int count) {
        activity.dotCount=count;
        return count;
    }
}
