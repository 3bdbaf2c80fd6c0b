/*
 * Runs the app's main settings screen. On creation it reads each option's flag from the default
 * SharedPreferences, sets the matching SlideSwitch, and colours the option labels through
 * enableTextViews or disableTextViews. Each switch listener writes its key back through one shared
 * editor, updates the in-memory B* flag and, for some options, calls into AlarmClass, WifiClass or
 * MobileData. The action-bar switch starts or stops AppService and recolours the bar. The menu
 * either restores defaults by clearing the preferences in the background or opens an about dialog.
 * An info button opens a three-page flipper paged by arrows or swipes, and most user actions first
 * try to show a preloaded interstitial ad.
 */
package com.rentanor.safebattery;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.leaking.slideswitch.SlideSwitch;
import com.michael.easydialog.EasyDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity  {

    WifiManager wifi;
    /**
     * Label views for each option. enableTextViews and disableTextViews switch them between black
     * and grey to show whether the option is active.
     */
    TextView tvSearchWifi,TVtemps,tvTimeOutWifi,tvCharging,tvGetNotification,tvDataRoaming,
            tvTurnOffMobileData,tvTurnOnMobileData,tvSearchBluetooth,TVtempsBluetooth,tvTimeOutBluetooth,
            DialogWifiSearch,DialogBluetoothSearch,tvWifiTimeSearch,tvBluetoothTimeSearch;
    Context mContext;
    private static final String TAG = "LIFECYCLE_DEMO";
    ProgressDialog pDialog;
    Switch switchAB;
    ActionBar mActionBar;
    AlarmClass AlarmClass;
    ImageView ivLeftArrow, ivRightArrow;
    /**
     * In-memory copies of the stored flags, read by enableTextViews to pick each label's colour.
     * Each switch listener updates its own flag alongside the stored key, and ServiceRunning
     * follows the action-bar switch.
     */
    boolean BWifiConfiguration,
            BSearchWifi,
            BTimeOutWifi,
            BCharging,
            BGetNotification,
            BDataMobileConfig,
            BDataRoaming,
            BTurnOffMobileData,
            BTurnOnMobileData,
            BBluetoothConfiguration,
            BSearchBluetooth,
            BTimeOutBluetooth,
            ServiceRunning;

    /**
     * Default preferences for this app, shared by onCreate, the switch listeners and the minutes
     * dialogs.
     */
    SharedPreferences sp;

    /**
     * Wi-Fi search interval in milliseconds, stored under "WifiSearchTime" and shown to the user
     * in whole minutes.
     */
    long WifiTimeSearch;
    /**
     * Bluetooth search interval in milliseconds, stored under "BluetoothTimeSearch" and shown in
     * whole minutes.
     */
    long BluetoothTimeSearch;

    //botón que muestra el diálogo de información

    ImageButton IbNotification;
    WifiClass WifiClass;

    MobileData MobileData;
    /**
     * Interstitial ad loaded once in onCreate; displayInterstitial shows it only after that load
     * has finished.
     */
    InterstitialAd end_ad;

    //switch guardado en shared preferences

    SlideSwitch SSSearchWifi,SSTimeOutWifi,SSCharingWiFi,SSGetNoti,SSDataRoaming,SSTurnOffMobileData,SSTurnOnMobileData
            ,SSSearchBluetooth,SSTimeOutBluetooth;

    /**
     * Each picker is rebound every time its dialog opens, and the dialog's OK handler reads its
     * current value.
     */
    NumberPicker NPWifiTimeSearch,NPBluetoothTimeSearch;

    //colores  drawable para mostrarlos en el action bar (encendido/apagado)

    ColorDrawable colorOffDrawable, colorOnDrawable;

    ColorStateList ListSwitchButton;

    //drawable

    Drawable FlechaDreta,FlechaEsquerra;

    //Bluetooth

    BluetoothClass bluetoothClass = new BluetoothClass();

    /**
     * Rebound to the newly inflated flipper each time the info dialog opens, then shared by the
     * arrow handlers and SwipeGestureDetector.
     */
    private ViewFlipper mViewFlipper;
    private Animation.AnimationListener mAnimationListener;
    /**
     * True when the device runs Lollipop or later; it locks the three mobile-data switches and
     * changes how restore handles them.
     */
    boolean lolipopVersion = false;
    /**
     * Current info page, kept between 1 and 3 by the arrow and swipe handlers; PintArrow reads it
     * to decide which arrows to draw.
     */
    int NumeroFoto = 1;

    /**
     * Builds the screen in a fixed order. It loads the ad and applies the Lollipop overrides
     * before any switch reads its flag, sets up the switches and labels, starts AppService if the
     * stored flag is on, and finally wires the two interval dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Admob

        end_ad = new InterstitialAd(this);
        // The ad unit has to be set before loadAd. The request is made only once here, so later
        // display calls depend on this single load.
        end_ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest request_end = new AdRequest.Builder().build();
        end_ad.loadAd(request_end);

        FlechaDreta = ContextCompat.getDrawable(this,R.drawable.right_arrow);
        FlechaEsquerra = ContextCompat.getDrawable(this,R.drawable.left_arrow);

        //Gets the applications context which starts when the application launches
        mContext = getApplicationContext();

        //Check the android version
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        //call this prefs in this way to put as global editor(no need to call it on for each condition)
        SharedPreferences.Editor globalEditor = sp.edit();

        // On Lollipop and later the three mobile-data flags are forced to false and committed
        // before the switches read them below, so those switches always start off on these
        // versions.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {

            lolipopVersion = true;

            globalEditor.putBoolean("SSDataRoaming", false);
            globalEditor.putBoolean("TurnOffMobileData", false);
            globalEditor.putBoolean("TurnOnMobileData", false);
            globalEditor.commit();

            // "MessageLolipop" makes this explanation dialog appear only on the first launch on a
            // Lollipop device. The flag is saved before the dialog is shown, so it counts as seen
            // even if the user never taps the button.
            if(!sp.getBoolean("MessageLolipop",false)){

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.user_lolipop_messageinfo);

                TextView tvCurrentVersion =  (TextView) dialog.findViewById(R.id.tvAndroidVersion);
                tvCurrentVersion.setText(getAndroidVersion());

                TextView textMessage = (TextView) dialog.findViewById(R.id.tvTextMessage);

                textMessage.setText(Html.fromHtml(getString(R.string.TextMessageLolipop)));

                Button btUnderstood = (Button) dialog.findViewById(R.id.btUnderstoodMessageLolipop);

                btUnderstood.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         dialog.dismiss();
                     }
                 });

                globalEditor.putBoolean("MessageLolipop",true);
                // apply writes asynchronously; the mobile-data flags were already written
                // synchronously by the commit above.
                globalEditor.apply();

                dialog.show();

            }

        } else {

            lolipopVersion = false;

        }

        ImageButton ibAlertLollipop;

        // The alert button is wired only on Lollipop and later. Its dialog repeats the
        // first-launch message on demand and also tries to show the ad when dismissed.
        if(lolipopVersion){
            // alert button with the Lollipop limitations message
            ibAlertLollipop = (ImageButton) findViewById(R.id.ibAlertLollipop);

            ibAlertLollipop.setBackgroundResource(R.drawable.ic_alert_lolipop);

            ibAlertLollipop.setOnClickListener(new View.OnClickListener() {
                   @Override
                  public void onClick(View v) {

                        final Dialog dialog = new Dialog(v.getContext());

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.user_lolipop_messageinfo);

                        TextView tvCurrentVersion =  (TextView) dialog.findViewById(R.id.tvAndroidVersion);

                        tvCurrentVersion.setText(getAndroidVersion());

                        TextView textMessage = (TextView) dialog.findViewById(R.id.tvTextMessage);

                        textMessage.setText(Html.fromHtml(getString(R.string.TextMessageLolipop)));

                        Button btUnderstood = (Button) dialog.findViewById(R.id.btUnderstoodMessageLolipop);

                        btUnderstood.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayInterstitial();
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                   }
             });

        }

        //Creates an object wich contains the All Alarms methods
        AlarmClass = new AlarmClass(getApplicationContext());

        //Creates an object wich contains the Wifi methods
        WifiClass = new WifiClass(getApplicationContext());

        //Creates an object wich contains the mobile data methods
        MobileData = new MobileData(getApplicationContext());

        //switches

        SSSearchWifi = (SlideSwitch)findViewById(R.id.SSSearchWifi);
        SSTimeOutWifi = (SlideSwitch)findViewById(R.id.SSTimeOutWifi);
        SSCharingWiFi = (SlideSwitch)findViewById(R.id.SSCharginWifi);
        SSGetNoti = (SlideSwitch)findViewById(R.id.SSGetNotification);
        SSDataRoaming = (SlideSwitch)findViewById(R.id.SSTurnOffDataRoaming);
        SSTurnOffMobileData = (SlideSwitch)findViewById(R.id.SSTurnOffMobileData);
        SSTurnOnMobileData = (SlideSwitch)findViewById(R.id.SSTurnOnMobileData);
        SSSearchBluetooth = (SlideSwitch)findViewById(R.id.SSSearchBluetooth);
        SSTimeOutBluetooth = (SlideSwitch)findViewById(R.id.SSTimeOutBluetooth);

        // These defaults must match the ones used for the B* flags below and the states restored
        // in RestoreDefaultValues; otherwise a fresh install would show switches that disagree
        // with the label colours.
        SSSearchWifi.setState(sp.getBoolean("SearchWifi", true));
        SSTimeOutWifi.setState(sp.getBoolean("TimeOutWifi", true));
        SSGetNoti.setState(sp.getBoolean("ReciveNotification", false));
        SSDataRoaming.setState(sp.getBoolean("SSDataRoaming", false));
        SSTurnOffMobileData.setState(sp.getBoolean("TurnOffMobileData", true));
        SSTurnOnMobileData.setState(sp.getBoolean("TurnOnMobileData", true));
        SSCharingWiFi.setState(sp.getBoolean("TBCharging", false));
        SSSearchBluetooth.setState(sp.getBoolean("SearchBluetooth", true));
        SSTimeOutBluetooth.setState(sp.getBoolean("TimeOutBluetooth", true));

        // Locked switches can't be slid, so on these versions their listeners never run from user
        // input and the forced false values stay in place.
        if(lolipopVersion){

            SSDataRoaming.setSlideable(false);
            SSTurnOffMobileData.setSlideable(false);
            SSTurnOnMobileData.setSlideable(false);

        }

        //Text view

        tvSearchWifi= (TextView)findViewById(R.id.tvTurnOnWifi);
        TVtemps = (TextView)findViewById(R.id.TVtemps);
        tvTimeOutWifi = (TextView)findViewById(R.id.tvTimeOutWifi);
        tvCharging = (TextView)findViewById(R.id.tvCharging);
        tvGetNotification = (TextView)findViewById(R.id.tvGetNotification);
        tvDataRoaming = (TextView)findViewById(R.id.tvDataRoaming);
        tvTurnOffMobileData = (TextView)findViewById(R.id.tvTurnOffMobileData);
        tvTurnOnMobileData = (TextView)findViewById(R.id.tvTurnOnMobileData);
        tvSearchBluetooth = (TextView)findViewById(R.id.tvSearchBluetooth);
        TVtempsBluetooth = (TextView)findViewById(R.id.TVtempsBluetooth);
        tvTimeOutBluetooth = (TextView)findViewById(R.id.tvTimeOutBluetooth);


        // Here we will get all the values saved in the shared preferences
        // this way we control which option needs to be enabled
        // Each value will be used to control which function needs to be done.

        ServiceRunning = sp.getBoolean("ServiceRunning", true);

        BWifiConfiguration = sp.getBoolean("WifiConfiguration", true);
        BSearchWifi = sp.getBoolean("SearchWifi", true);
        BTimeOutWifi = sp.getBoolean("TimeOutWifi", true);
        BCharging = sp.getBoolean("TBCharging", false);
        BGetNotification = sp.getBoolean("ReciveNotification", false);

        BDataMobileConfig = sp.getBoolean("SSDataConfiguration", true);
        BDataRoaming = sp.getBoolean("SSDataRoaming", false);
        BTurnOffMobileData = sp.getBoolean("TurnOffMobileData", true);
        BTurnOnMobileData = sp.getBoolean("TurnOnMobileData", true);

        BBluetoothConfiguration = sp.getBoolean("SSBluetoothConfiguration", true);
        BSearchBluetooth = sp.getBoolean("SearchBluetooth", true);
        BTimeOutBluetooth = sp.getBoolean("TimeOutBluetooth", true);

        //Button that executes the dialog wich shos some informations about the app

        IbNotification = (ImageButton) findViewById(R.id.ibInfo);

        IbNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A freshly inflated flipper shows its first child, so the page counter is reset
                // to match before the arrows are painted.
                NumeroFoto = 1;

                //Sets the layout which will be shown in the EasyDialog

                View view = getLayoutInflater().inflate(R.layout.layout_dialog_animation,
                        null);

                ivRightArrow = (ImageView) view.findViewById(R.id.ivRightNoti);
                ivLeftArrow = (ImageView) view.findViewById(R.id.ivLeftNoti);

                // For page 1 this clears the left arrow and draws only the right one.
                PintArrow(NumeroFoto);

                mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
                // Every touch on the flipper goes to the swipe detector. Returning true consumes
                // the down event, which the detector needs in order to recognise the fling that
                // follows.
                mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        detector.onTouchEvent(event);
                        return true;
                    }
                });

                // Listener with empty callbacks, attached to each new in-animation before the
                // flipper changes page.
                mAnimationListener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                };

                ivLeftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Going back is allowed only past page 1. For example, from page 2 it
                        // shows the previous child, sets NumeroFoto to 1 and hides the left arrow.
                        if(NumeroFoto>1){

                        mViewFlipper.setInAnimation(
                                AnimationUtils.loadAnimation(mContext,R.anim.right_in));
                        mViewFlipper.setOutAnimation(
                                AnimationUtils.loadAnimation(mContext,R.anim.right_out));

                        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                        mViewFlipper.showPrevious();

                        NumeroFoto--;

                        PintArrow(NumeroFoto);

                        }
                    }
                });


                ivRightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Going forward stops at page 3. For example, from page 2 it shows the
                        // next child, sets NumeroFoto to 3 and hides the right arrow.
                        if(NumeroFoto<3){

                        mViewFlipper.setInAnimation(
                                AnimationUtils.loadAnimation(mContext,R.anim.left_in));
                        mViewFlipper.setOutAnimation(
                                AnimationUtils.loadAnimation(mContext,R.anim.left_out));

                        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                        mViewFlipper.showNext();

                        NumeroFoto++;

                        PintArrow(NumeroFoto);

                        }

                    }
                });

                //Create an EasyDialog Object which will let us configure the dialog in a specific way
                //it's an easy way to control dialog appeareance/disappeareance and animations

                EasyDialog dialog = new EasyDialog(MainActivity.this);

                //Sets the layou which will be shown in the dialog

                dialog.setLayout(view)

                        //Sets the background color of the dialog

                        .setBackgroundColor(getResources().getColor(R.color.white))

                        //The dialog is attached to the info button

                        .setLocationByAttachedView(IbNotification)

                        //Set the position of the dialog compared to the attached view

                        .setGravity(1)

                        //Set the animation which will be used to display the animation

                        .setAnimationTranslationShow(0,1000,-600,100,-50,50,0)
                        .setAnimationAlphaShow(1000, 0.3f, 1.0f)

                        //Set the animationwhich will be used to hide the dialog

                        .setAnimationTranslationDismiss(0, 500, -50, 800)
                        .setAnimationAlphaDismiss(500, 1.0f, 0.0f)

                        //dismisses the dialog when the user touches outside of it
                        .setTouchOutsideDismiss(true)
                        //Sets if the match parent is avaliable or not

                        .setMatchParent(true)

                        //Sets the left and right margins of the parent

                        .setMarginLeftAndRight(24, 24)

                        //Color of touchoutside disimiss of the dialog
                        .setOutsideColor(getResources().getColor(R.color.Transparent))

                        //shows all the programated configuration
                        .show();
            }
        });


        // Since our activity is an AppCompat activity, we can use the
        // functionality of getSupportActionBar() to get a reference to
        // the action bar.

        mActionBar = getSupportActionBar();
        // The off colour is the same #dddddd used for greyed-out labels, so an inactive bar and
        // inactive options look alike.
        colorOnDrawable = new ColorDrawable(Color.parseColor("#7CB92E"));
        colorOffDrawable = new ColorDrawable(Color.parseColor("#dddddd"));

        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);

        mActionBar.setIcon(R.mipmap.ic_launcher_savebattery);
        // The bar's colour and the label colours follow the stored ServiceRunning flag at
        // start-up.
        if (ServiceRunning) {

            mActionBar.setBackgroundDrawable(colorOnDrawable);
            mActionBar.setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.app_name_device) + "</font>"));
            enableTextViews();

        }else{

            mActionBar.setBackgroundDrawable(colorOffDrawable);
            mActionBar.setTitle(Html.fromHtml("<font color=\"gray\">" + getString(R.string.app_name_device) + "</font>"));
            disableTextViews();

        }

        // Turning a switch on recolours through enableTextViews, which changes nothing while the
        // service is off. Turning it off greys the affected labels directly whatever the service
        // state. The same pattern is used by every switch below.
        SSSearchWifi.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("SearchWifi", true);
                // commit writes synchronously, so the value is on disk before AlarmClass is
                // called.
                globalEditor.commit();
                AlarmClass.EnableAlarmWifi();
                BSearchWifi = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("SearchWifi", false);
                globalEditor.commit();
                AlarmClass.DisableAlarmWifi();
                BSearchWifi = false;
                tvSearchWifi.setTextColor(Color.parseColor("#dddddd"));
                TVtemps.setTextColor(Color.parseColor("#dddddd"));
                // The notification label is greyed as well, because enableTextViews shows it black
                // only when both notifications and Wi-Fi search are on.
                tvGetNotification.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        // This option only stores its flag and recolours its label; nothing is called on either
        // change here.
        SSTimeOutWifi.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("TimeOutWifi", true);
                globalEditor.commit();
                BTimeOutWifi = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("TimeOutWifi", false);
                globalEditor.commit();
                BTimeOutWifi = false;
                tvTimeOutWifi.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        SSCharingWiFi.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("TBCharging", true);
                globalEditor.commit();
                BCharging = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("TBCharging", false);
                globalEditor.commit();
                BCharging = false;
                tvCharging.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        // Turning notifications off also cancels the posted notification through
        // removeNotification.
        SSGetNoti.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("ReciveNotification", true);
                globalEditor.commit();
                BGetNotification = true;
                enableTextViews();
            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("ReciveNotification", false);
                globalEditor.commit();
                BGetNotification = false;
                tvGetNotification.setTextColor(Color.parseColor("#dddddd"));
                // Cancels notification id 1337, so any notification currently shown under that id
                // disappears straight away.
                removeNotification();

            }
        });

        SSDataRoaming.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("SSDataRoaming", true);
                globalEditor.commit();
                BDataRoaming = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("SSDataRoaming", false);
                globalEditor.commit();
                BDataRoaming = false;
                tvDataRoaming.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        SSTurnOffMobileData.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("TurnOffMobileData", true);
                globalEditor.commit();
                // Turning this option on acts at once only when WifiClass.isNetworkOnline()
                // returns true, and then passes false to enableMobileData. Otherwise the flag is
                // just stored.
                if (WifiClass.isNetworkOnline()){

                    MobileData.enableMobileData(getApplicationContext(),false);

                }
                BTurnOffMobileData = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("TurnOffMobileData", false);
                globalEditor.commit();
                BTurnOffMobileData = false;
                tvTurnOffMobileData.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        SSTurnOnMobileData.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("TurnOnMobileData", true);
                globalEditor.commit();
                // This mirrors the option above: when isNetworkOnline() returns false, it calls
                // enableMobileData with true.
                if (!WifiClass.isNetworkOnline()){

                    MobileData.enableMobileData(getApplicationContext(),true);

                }
                BTurnOnMobileData = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("TurnOnMobileData", false);
                globalEditor.commit();
                BTurnOnMobileData = false;
                tvTurnOnMobileData.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        // Bluetooth search pairs its stored flag with AlarmClass.EnableAlarmBluetooth and
        // DisableAlarmBluetooth, as Wi-Fi search does with the Wi-Fi alarm.
        SSSearchBluetooth.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("SearchBluetooth", true);
                globalEditor.commit();
                BSearchBluetooth = true;
                AlarmClass.EnableAlarmBluetooth();

                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("SearchBluetooth", false);
                globalEditor.commit();
                AlarmClass.DisableAlarmBluetooth();
                BSearchBluetooth = false;
                tvSearchBluetooth.setTextColor(Color.parseColor("#dddddd"));
                TVtempsBluetooth.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        SSTimeOutBluetooth.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {

                displayInterstitial();
                globalEditor.putBoolean("TimeOutBluetooth", true);
                globalEditor.commit();
                BTimeOutBluetooth = true;
                enableTextViews();

            }

            @Override
            public void close() {

                displayInterstitial();
                globalEditor.putBoolean("TimeOutBluetooth", false);
                globalEditor.commit();
                BTimeOutBluetooth = false;
                tvTimeOutBluetooth.setTextColor(Color.parseColor("#dddddd"));

            }
        });

        // Runs on every onCreate while the flag is on. startService on a service that is already
        // running only delivers another start command to it.
        if (ServiceRunning) {

            startService(new Intent(this, AppService.class));

        }

        //Number Pickers

        tvWifiTimeSearch = (TextView)findViewById(R.id.TVtemps);
        // These ids are the same views as TVtemps and TVtempsBluetooth, so one view shows the
        // interval, opens its dialog when clicked and is greyed by the colour methods.
        tvBluetoothTimeSearch = (TextView)findViewById(R.id.TVtempsBluetooth);

        // The defaults are 60000 ms (1 minute) and 120000 ms (2 minutes), which match the "1 mins"
        // and "2 mins" texts written on restore.
        WifiTimeSearch = sp.getLong("WifiSearchTime", 60000);
        BluetoothTimeSearch = sp.getLong("BluetoothTimeSearch", 120000);

        // Integer division drops any remainder: 120000 / 60 / 1000 gives "2 mins", and a stored
        // 90000 would show as "1 mins".
        tvWifiTimeSearch.setText(String.valueOf(WifiTimeSearch / 60 / 1000) + " mins");
        tvBluetoothTimeSearch.setText(String.valueOf(BluetoothTimeSearch / 60 / 1000) + " mins");

        DialogWifiSearch = (TextView)findViewById(R.id.TVtemps);
        DialogWifiSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The interval is read again on each open so the picker starts at the latest saved
                // value.
                displayInterstitial();
                WifiTimeSearch = sp.getLong("WifiSearchTime", 60000);

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_minutes_chooser_wifi);
                Button btSet = (Button) dialog.findViewById(R.id.btOk);
                NPWifiTimeSearch = (NumberPicker) dialog.findViewById(R.id.number_picker);
                // This is a colour resource id, not a colour value; setDividerColor resolves it
                // through getResources().getColor.
                final int color = R.color.green;
                setDividerColor(NPWifiTimeSearch, color);
                // The user can choose 1 to 30 minutes; the saved milliseconds are turned back into
                // whole minutes to preselect the picker.
                NPWifiTimeSearch.setMaxValue(30);
                NPWifiTimeSearch.setMinValue(1);
                NPWifiTimeSearch.setValue((int) (WifiTimeSearch / 60 / 1000));

                btSet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // This local sp hides the field but opens the same default preferences
                        // file.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        // Saves the picked minutes as milliseconds; for example, 5 is stored as
                        // 300000.
                        editor.putLong("WifiSearchTime", minutesToMilliseconds(NPWifiTimeSearch.getValue()));
                        editor.commit();
                        // Reads the value back so the field, the label and the toast all show what
                        // was actually saved.
                        WifiTimeSearch = sp.getLong("WifiSearchTime", 60000);
                        tvWifiTimeSearch.setText(String.valueOf(WifiTimeSearch / 60 / 1000) + " mins");

                        // The Wi-Fi alarm is disabled and enabled again only when the service is
                        // running and GlobalConstants.AlarmWifiOn is set, and only after the new
                        // value has been committed.
                        if(ServiceRunning){

                        if(GlobalConstants.AlarmWifiOn){

                        AlarmClass.DisableAlarmWifi();
                        AlarmClass.EnableAlarmWifi();

                        }

                        }

                        dialog.dismiss();
                        makeToast(getString(R.string.SearchWifiToast) + String.valueOf(WifiTimeSearch / 60 / 1000) + " mins");

                    }

                });

                dialog.show();

            }
        });

        DialogBluetoothSearch = (TextView)findViewById(R.id.TVtempsBluetooth);
        DialogBluetoothSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayInterstitial();
                BluetoothTimeSearch = sp.getLong("BluetoothTimeSearch", 120000);

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_minutes_chooser_bluetooth);
                Button btSet = (Button) dialog.findViewById(R.id.btOk);
                NPBluetoothTimeSearch = (NumberPicker) dialog.findViewById(R.id.number_picker);

                NPBluetoothTimeSearch.setMaxValue(30);
                NPBluetoothTimeSearch.setMinValue(1);
                final int color = R.color.green;
                setDividerColor(NPBluetoothTimeSearch, color);

                // Here the range is set before the value, so the preselected minute falls within 1
                // to 30 when the stored interval does.
                NPBluetoothTimeSearch.setValue((int) (BluetoothTimeSearch / 60 / 1000));

                btSet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("BluetoothTimeSearch", minutesToMilliseconds(NPBluetoothTimeSearch.getValue()));
                        editor.commit();
                        // For example, a picked 3 is saved as 180000, read back here, and shown as
                        // "3 mins".
                        BluetoothTimeSearch = sp.getLong("BluetoothTimeSearch", 60000);
                        tvBluetoothTimeSearch.setText(String.valueOf(BluetoothTimeSearch / 60 / 1000) + " mins");

                        if(ServiceRunning){

                            // As with Wi-Fi, the Bluetooth alarm is restarted only when the
                            // service is running and GlobalConstants.AlarmBluetoothOn is set.
                            if(GlobalConstants.AlarmBluetoothOn){

                                AlarmClass.DisableAlarmBluetooth();
                                AlarmClass.EnableAlarmBluetooth();

                            }

                        }

                        dialog.dismiss();
                        makeToast(getString(R.string.SearchBTToast) + String.valueOf(BluetoothTimeSearch / 60 / 1000) + " mins");

                    }

                });

                dialog.show();

            }
        });

    }

    /**
     * Converts minutes to milliseconds with TimeUnit; 30 gives 1800000. The result is a long and
     * the pickers stop at 30, so it can't overflow.
     */
    public long minutesToMilliseconds(int minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * The service switch sits in a menu item's action view. switchAB is assigned only here, and
     * RestoreDefaultValues relies on it, so restoring needs the menu to have been created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        switchAB = (Switch) menu.findItem(R.id.switchId)
                .getActionView().findViewById(R.id.switchAB);

        switchAB.setTextOn("On");
        switchAB.setTextOff("Off");

        // The initial state is set before the listener is attached, so syncing with ServiceRunning
        // neither starts nor stops the service nor shows an ad.
        switchAB.setChecked(ServiceRunning);

        switchAB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // ServiceRunning is changed only in memory here; AppService stores it as it
                // starts and stops.
                if (isChecked) {

                    displayInterstitial();
                    startService(new Intent(MainActivity.this, AppService.class));
                    // GlobalConstants.ScanningWifis is switched together with the service: true on
                    // start, false on stop.
                    GlobalConstants.ScanningWifis = true;
                    mActionBar.setBackgroundDrawable(colorOnDrawable);
                    mActionBar.setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.app_name) + "</font>"));
                    ServiceRunning = true;
                    enableTextViews();

                    makeToast(getString(R.string.ServiceOnSwitch));

                } else {

                    displayInterstitial();
                    stopService(new Intent(MainActivity.this, AppService.class));

                    mActionBar.setBackgroundDrawable(colorOffDrawable);
                    mActionBar.setTitle(Html.fromHtml("<font color=\"gray\">" + getString(R.string.app_name) + "</font>"));
                    GlobalConstants.ScanningWifis = false;
                    ServiceRunning = false;
                    disableTextViews();

                    makeToast(getString(R.string.ServiceOffSwitch));

                }
            }

        });

        return true;
    }

    /**
     * Handles the two custom menu items and then always passes the item on to super, whose return
     * value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            case R.id.restoreDefault:

                // Shows an indeterminate progress dialog that the user can't cancel while the
                // restore runs.
                final ProgressDialog progressdialogRestoring = ProgressDialog.show(this, "", getString(R.string.restoring_default), true);
                progressdialogRestoring.setCancelable(false);

                // The worker thread waits 3 seconds so the progress dialog stays visible, then
                // switches to the UI thread, where the AsyncTask has to be started.
                Thread thread = new Thread(new Runnable(){

                    @Override
                    public void run() {

                        try {

                            // Let the progress ring for 3 seconds...
                            Thread.sleep(3000);

                            MainActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    RestoreDefaultValues RestoreValues = new RestoreDefaultValues();
                                    RestoreValues.execute("");// starts the async task
                                    // The dialog closes right after the task starts, before the
                                    // preferences are cleared; success or failure is reported
                                    // later by a toast in onPostExecute.
                                    progressdialogRestoring.dismiss();

                                }

                            });

                        } catch (Exception e) {}

                    }

                });

                thread.start();

                break;

            case R.id.about_us:

                // About dialog with an email link, a rate button and a cancel button.
                final Dialog dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.user_about_us);

                //사용자 이메일 정보 입력
                TextView TextEmail = (TextView) dialog.findViewById(R.id.tvAboutusEmail);
                // The clickable text shows the address from resources, while the intent below uses
                // its own fixed recipient.
                TextEmail.setText(getString(R.string.about_us_email));

                //사용자 이메일 텍스트어의 이메일 전송
                TextEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //이메일보내기
                        final Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
                        emailintent.setType("plain/text");
                        emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                        emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Save Battery review");
                        // The chooser lets the user pick which app sends the message with the
                        // preset recipient and subject.
                        startActivity(Intent.createChooser(emailintent, getString(R.string.EnviarCorreo)));

                    }
                });

                Button btCancelAboutUs = (Button) dialog.findViewById(R.id.btCancelAboutUs);
                Button btRateAboutUs = (Button) dialog.findViewById(R.id.btRateUs);

                btCancelAboutUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btRateAboutUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //리뷰작성이동
                        Uri uri = Uri.parse("market://details?id=" + dialog.getContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            dialog.getContext().startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            makeToast(getString(R.string.about_us_error_launcher));
                        }
                    }
                });
                dialog.show();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a short toast in this activity.
     */
    public void makeToast(String text) {

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // finishActivity(0) closes any activity this one started with startActivityForResult and
        // request code 0; it is called on both pause and stop.
        finishActivity(0);
    }

    @Override
    protected void onStop() {

        super.onStop();
        finishActivity(0);
    }

    /**
     * The id passed to cancel must equal the one the notification was posted with; cancelling an
     * id with nothing posted has no effect.
     */
    private void removeNotification(){

        int NOTIFY_ME_ID = 1337;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager manager = (NotificationManager) getSystemService(ns);
        manager.cancel(NOTIFY_ME_ID);

    }

    /**
     * Greys all eleven labels whatever their flags are; it is used when the service is off.
     */
    public void disableTextViews(){

        tvSearchWifi.setTextColor(Color.parseColor("#dddddd"));
        TVtemps.setTextColor(Color.parseColor("#dddddd"));
        tvTimeOutWifi.setTextColor(Color.parseColor("#dddddd"));
        tvCharging.setTextColor(Color.parseColor("#dddddd"));
        tvGetNotification.setTextColor(Color.parseColor("#dddddd"));
        tvDataRoaming.setTextColor(Color.parseColor("#dddddd"));
        tvTurnOffMobileData.setTextColor(Color.parseColor("#dddddd"));
        tvTurnOnMobileData.setTextColor(Color.parseColor("#dddddd"));
        tvSearchBluetooth.setTextColor(Color.parseColor("#dddddd"));
        TVtempsBluetooth.setTextColor(Color.parseColor("#dddddd"));
        tvTimeOutBluetooth.setTextColor(Color.parseColor("#dddddd"));

    }

    /**
     * Does nothing while ServiceRunning is false, so labels already greyed by disableTextViews
     * stay grey. Otherwise each group is black or grey by its own flag, and a group whose
     * configuration flag is off is greyed as a whole.
     */
    public void enableTextViews(){

        if(ServiceRunning){

            if(BWifiConfiguration){

                if(BSearchWifi){

                    tvSearchWifi.setTextColor(Color.BLACK);
                    TVtemps.setTextColor(Color.BLACK);

                }else{

                    tvSearchWifi.setTextColor(Color.parseColor("#dddddd"));
                    TVtemps.setTextColor(Color.parseColor("#dddddd"));

                }

                if(BTimeOutWifi){
                    tvTimeOutWifi.setTextColor(Color.BLACK);
                }else{
                    tvTimeOutWifi.setTextColor(Color.parseColor("#dddddd"));
                }

                if(BCharging){
                    tvCharging.setTextColor(Color.BLACK);
                }else{
                    tvCharging.setTextColor(Color.parseColor("#dddddd"));
                }

                // Notifications depend on the Wi-Fi search: with BGetNotification true but
                // BSearchWifi false, this label stays grey.
                if(BGetNotification && BSearchWifi){
                    tvGetNotification.setTextColor(Color.BLACK);
                }else{
                    tvGetNotification.setTextColor(Color.parseColor("#dddddd"));
                }

            }else{

                tvSearchWifi.setTextColor(Color.parseColor("#dddddd"));
                TVtemps.setTextColor(Color.parseColor("#dddddd"));
                tvTimeOutWifi.setTextColor(Color.parseColor("#dddddd"));
                tvCharging.setTextColor(Color.parseColor("#dddddd"));
                tvGetNotification.setTextColor(Color.parseColor("#dddddd"));

            }

            if(BDataMobileConfig){

                if(BDataRoaming){
                    tvDataRoaming.setTextColor(Color.BLACK);
                }else{
                    tvDataRoaming.setTextColor(Color.parseColor("#dddddd"));
                }

                if(BTurnOffMobileData){
                    tvTurnOffMobileData.setTextColor(Color.BLACK);
                }else{
                    tvTurnOffMobileData.setTextColor(Color.parseColor("#dddddd"));
                }

                if(BTurnOnMobileData){
                    tvTurnOnMobileData.setTextColor(Color.BLACK);
                }else{
                    tvTurnOnMobileData.setTextColor(Color.parseColor("#dddddd"));
                }

            }else{

                tvDataRoaming.setTextColor(Color.parseColor("#dddddd"));
                tvTurnOffMobileData.setTextColor(Color.parseColor("#dddddd"));
                tvTurnOnMobileData.setTextColor(Color.parseColor("#dddddd"));

            }

            if(BBluetoothConfiguration){

                if(BSearchBluetooth){

                    tvSearchBluetooth.setTextColor(Color.BLACK);
                    TVtempsBluetooth.setTextColor(Color.BLACK);

                }else{

                    tvSearchBluetooth.setTextColor(Color.parseColor("#dddddd"));
                    TVtempsBluetooth.setTextColor(Color.parseColor("#dddddd"));

                }

                if(BTimeOutBluetooth){

                    tvTimeOutBluetooth.setTextColor(Color.BLACK);

                }else{

                    tvTimeOutBluetooth.setTextColor(Color.parseColor("#dddddd"));

                }

            }else{

                tvSearchBluetooth.setTextColor(Color.parseColor("#dddddd"));
                TVtempsBluetooth.setTextColor(Color.parseColor("#dddddd"));
                tvTimeOutBluetooth.setTextColor(Color.parseColor("#dddddd"));

            }

        }

    }

    //Method to rewrite the NumberPicker divider

    private void setDividerColor(NumberPicker picker, int color) {

        // Searches NumberPicker's declared fields by name for the selection divider and replaces
        // it with a flat colour. If no field has that name, the loop ends and the picker keeps its
        // normal divider.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // The color argument is a resource id, so it is resolved here; an unknown id
                    // raises Resources.NotFoundException, which is printed and leaves the divider
                    // unchanged.
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(color));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field, since only one divider field is replaced.
                break;
            }
        }
    }

    //Get the Android version and returns the Android version + the version number

    public String getAndroidVersion() {
        // Adds the release string in brackets after the localised label text, giving the form
        // "label (release)".
        String release = Build.VERSION.RELEASE;
        return getString(R.string.AndroidVersionNumber) + " (" + release +")";
    }

    //Paints the left/right arrows for the current page of the info dialog
    //page -> value which controls wich part of the layout is shown

    public void PintArrow(int page){

        // Values other than 1, 2 or 3 change neither arrow.
        switch (page){

            case 1:
                // Resource id 0 removes the background, hiding the left arrow on the first page.
                ivLeftArrow.setBackgroundResource(0);
                ivRightArrow.setBackground(FlechaDreta);
                break;

            case 2:
                ivLeftArrow.setBackground(FlechaEsquerra);
                ivRightArrow.setBackground(FlechaDreta);
                break;

            case 3:
                ivRightArrow.setBackgroundResource(0);
                ivLeftArrow.setBackground(FlechaEsquerra);
                break;

        }

    }

    //Method that sets all the default values when the Restore default values method is called

    public class RestoreDefaultValues extends AsyncTask<String, Integer, Boolean> {

        /**
         * Clears every key in the default preferences, including MessageLolipop and the interval
         * times, so the getBoolean and getLong defaults apply again. Any exception leaves the
         * result false.
         */
        protected Boolean doInBackground(String... params) {

            boolean CorrectRestored = false;

            try {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                SharedPreferences.Editor editor = prefs.edit();

                editor.clear();
                editor.commit();

                CorrectRestored = true;

            } catch (Exception e) {

            }

            return CorrectRestored;

        }

        /**
         * Runs on the UI thread. On failure it only shows a toast; on success it brings the
         * switches and labels back to the default values.
         */
        protected void onPostExecute(Boolean result) {

            if (result == false) {

                Toast.makeText(getApplicationContext(), getString(R.string.valores_no_restaurados), Toast.LENGTH_LONG).show();

            } else {

                //Restore switches
                SSSearchWifi.setState(true);
                // These states mirror the defaults read in onCreate: Wi-Fi search, timeout and
                // both Bluetooth options on, notifications and charging off.
                SSTimeOutWifi.setState(true);
                SSGetNoti.setState(false);
                SSCharingWiFi.setState(false);
                SSSearchBluetooth.setState(true);
                SSTimeOutBluetooth.setState(true);

                // On Lollipop and later, roaming is shown off and the two mobile-data switches are
                // kept locked; older versions restore roaming off and both mobile-data options on.
                if(lolipopVersion){

                    SSDataRoaming.setState(false);
                    SSTurnOffMobileData.setSlideable(false);
                    SSTurnOnMobileData.setSlideable(false);

                }else{

                    SSDataRoaming.setState(false);
                    SSTurnOffMobileData.setState(true);
                    SSTurnOnMobileData.setState(true);

                }

                // These texts match the default intervals of 60000 and 120000 milliseconds.
                tvWifiTimeSearch.setText("1 mins");
                tvBluetoothTimeSearch.setText("2 mins");

                // CompoundButton calls its change listener only when the checked state actually
                // changes, so if the service was off this starts AppService and recolours the bar;
                // if it was already on, nothing more happens.
                switchAB.setChecked(true);

                Toast.makeText(getApplicationContext(), getString(R.string.valores_restaurados), Toast.LENGTH_LONG).show();

            }

        }

    }

    //Swipe detection for the info dialog pages

    class SwipeGestureDetector

            extends GestureDetector.SimpleOnGestureListener{

        /**
         * Minimum horizontal travel, in pixels, for a fling to count as a page swipe.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;

        /**
         * Minimum horizontal speed, in pixels per second, for a fling to count as a page swipe.
         */
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        /**
         * A leftward fling goes to the next page and a rightward fling to the previous one. For
         * example, e1.x=500 and e2.x=300 gives a travel of 200, which is over 120, so at more than
         * 200 px/s it shows the next page. A recognised swipe returns true even at the first or
         * last page, where nothing moves.
         */
        @Override

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try{

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    if(NumeroFoto < 3){

                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.left_out));

                    mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    mViewFlipper.showNext();

                    NumeroFoto++;

                    PintArrow(NumeroFoto);

                    }

                    return true;

                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    if(NumeroFoto > 1){

                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.right_out));

                    mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    mViewFlipper.showPrevious();

                    NumeroFoto--;

                    PintArrow(NumeroFoto);

                    }

                    return true;

                }

            }catch (Exception e) {

                // Any error while changing pages is printed, and the fling is then reported as not
                // handled.
                e.printStackTrace();

            }

            return false;

        }

    }; // class SwipeGestureDetector

    /**
     * Created along with the activity, so the flipper's touch listener can use it from the first
     * time the info dialog opens.
     */
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());

    //Method to show the interstitial ad

    public void displayInterstitial() {

        // If the ad hasn't finished loading, the call is skipped without any message, so early
        // taps show nothing.
        if (end_ad.isLoaded()) {

            end_ad.show();

        }
    }

}
