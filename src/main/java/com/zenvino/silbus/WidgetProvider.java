/*
 * Draws the home-screen widget from the state persisted by VarStorage. An update broadcast reaches
 * onReceive, which collects the widget ids registered for this provider and passes them to
 * onUpdate, which redraws each through updateWidgetContentData. That method reloads VarStorage,
 * picks the loading or normal layout, writes the last-update time, sets the background from the
 * skin setting, highlights the indicator matching the panel state, and attaches tap handlers that
 * open BusActivity or broadcast a refresh request. Each widget is rebuilt from a fresh RemoteViews
 * on every update, so no view state carries over between calls.
 */
package com.zenvino.silbus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class WidgetProvider extends AppWidgetProvider 
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
            
        // Aggiorna tutti i widgets con i dati correnti
        for (int i=0; i< appWidgetIds.length; i++)
        {
            updateWidgetContentData(context, appWidgetManager, appWidgetIds[i]);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        super.onReceive(context, intent);
        
        String action = intent.getAction();
        // super.onReceive already dispatches this action to onUpdate for the ids carried in the
        // intent; this branch then redraws every instance of this provider, including ones the
        // intent did not list.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) 
        {
            // Recupera il manager dei widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            
            // Recupera tutti i widgets che devono essere aggiornati
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
            // The ComponentName is built from this class, so only widgets of this provider are
            // returned; an empty array makes onUpdate do nothing.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            
            // Aggiorna i widgets
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
    
    /**
     * State is reloaded on every call because the static fields may not have been loaded in this
     * process.
     */
    private static void updateWidgetContentData(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // Carica i dati della cache
        VarStorage.load(context);
        
        // Controlla se carico in corso o meno
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_normal);
        // A pending command swaps in the loading layout and the normal one created above is
        // discarded; every later call applies to whichever layout was chosen, so both layouts need
        // the ids used below.
        if (VarStorage.pendingCommand)
        {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        }
        
        // A timestamp of 0, the default when none was saved, shows "?" instead; otherwise the hour
        // and the date appear on two lines, formatted in the device's default time zone.
        if (VarStorage.cenUpdatedTimestamp > 0)
        {
            SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");
            String strHour = sdfH.format(new Date(VarStorage.cenUpdatedTimestamp));
            SimpleDateFormat sdfD = new SimpleDateFormat("dd/MM/yyyy");
            String strDate = sdfD.format(new Date(VarStorage.cenUpdatedTimestamp));
            remoteView.setTextViewText(R.id.widgetStatusUpd, strHour + "\n" + strDate);
        }
        else
        {
            remoteView.setTextViewText(R.id.widgetStatusUpd, "?");
        }

        // Imposta l'immagine di sfondo
        if (VarStorage.config_widgetSkin == 1)
        {
            remoteView.setImageViewResource(R.id.widgetBg, R.drawable.widget_bg_black);
        }
        else if (VarStorage.config_widgetSkin == 2)
        {
            remoteView.setImageViewResource(R.id.widgetBg, R.drawable.widget_bg_blue);
        }
        else if (VarStorage.config_widgetSkin == 3)
        {
            remoteView.setImageViewResource(R.id.widgetBg, R.drawable.widget_bg_green);
        }
        else if (VarStorage.config_widgetSkin == 4)
        {
            remoteView.setImageViewResource(R.id.widgetBg, R.drawable.widget_bg_red);
        }
        else // Trasparente
        {
            // Any skin value other than 1 to 4, such as 0 or 5, lands here and gets the
            // transparent background.
            remoteView.setImageViewResource(R.id.widgetBg, R.drawable.widget_bg_transparent);
        }

        // Parte alta
        int color = context.getResources().getColor(R.color.COLOR_WHITE_FF);
        // Every indicator is first set to its plain image and white text, so the state branches
        // below only change the one that applies; with CEN_STATE_UNKNOWN or any unlisted value
        // nothing is highlighted.
        remoteView.setImageViewResource(R.id.widgetHomeOn, R.drawable.widget_home_0);
        remoteView.setImageViewResource(R.id.widgetHomeOff, R.drawable.widget_home_0);
        remoteView.setImageViewResource(R.id.widgetHomePar, R.drawable.widget_home_0);

        // Parte intermedia
        remoteView.setTextColor(R.id.widgetStatusOn, color);
        remoteView.setTextColor(R.id.widgetStatusOff, color);
        remoteView.setTextColor(R.id.widgetStatusParA, color);
        remoteView.setTextColor(R.id.widgetStatusParB, color);
        remoteView.setTextColor(R.id.widgetStatusParC, color);
        remoteView.setTextColor(R.id.widgetStatusParD, color);
        remoteView.setTextColor(R.id.widgetStatusParE, color);
        remoteView.setTextColor(R.id.widgetStatusParF, color);

        // Parte evidenziate
        color = context.getResources().getColor(R.color.COLOR_CUST_YELLOW);
        // color now holds the yellow highlight used by the state branches.
        if (VarStorage.cenState == VarStorage.CEN_STATE_ON)
        {
            remoteView.setImageViewResource(R.id.widgetHomeOn, R.drawable.widget_home_1);
            remoteView.setTextColor(R.id.widgetStatusOn, color);
        }
        else if (VarStorage.cenState == VarStorage.CEN_STATE_OFF)
        {
            remoteView.setImageViewResource(R.id.widgetHomeOff, R.drawable.widget_home_1);
            remoteView.setTextColor(R.id.widgetStatusOff, color);
        }
        else if (VarStorage.cenState == VarStorage.CEN_STATE_PAR)
        {
            remoteView.setImageViewResource(R.id.widgetHomePar, R.drawable.widget_home_1);
            // cenZone is checked letter by letter, so each of A to F found anywhere in it lights
            // its own label: "AC" lights A and C, while an empty zone string lights none even
            // though the partial icon is shown.
            if (VarStorage.cenZone.contains("A")) remoteView.setTextColor(R.id.widgetStatusParA, color);
            if (VarStorage.cenZone.contains("B")) remoteView.setTextColor(R.id.widgetStatusParB, color);
            if (VarStorage.cenZone.contains("C")) remoteView.setTextColor(R.id.widgetStatusParC, color);
            if (VarStorage.cenZone.contains("D")) remoteView.setTextColor(R.id.widgetStatusParD, color);
            if (VarStorage.cenZone.contains("E")) remoteView.setTextColor(R.id.widgetStatusParE, color);
            if (VarStorage.cenZone.contains("F")) remoteView.setTextColor(R.id.widgetStatusParF, color);
        }
        
        // Intent per avviare l'app
        Intent launchAppIntent = new Intent(context, BusActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one activity
        // PendingIntent; it does not clash with the refresh one because that is a broadcast
        // PendingIntent.
        PendingIntent launchAppPendingIntent = PendingIntent.getActivity(context, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.widget, launchAppPendingIntent);
        
        // Intent per refresh dati
        Intent updateIntent = new Intent();
        updateIntent.setAction(BusActivity.INTENT_ACTION_APP_REFRESH);
        updateIntent.putExtra("BusBroadcastParam", "sendCommandRefresh");
        // The refresh intent has an action but no target component, so any receiver registered for
        // that action gets it, with the extra carrying "sendCommandRefresh".
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.widgetButtonRefresh, updatePendingIntent);
        
        // Aggiorna il widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }
}
