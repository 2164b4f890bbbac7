/*
 * Wraps a BillingDataSource kept in a static field, so the static helpers work only after a
 * repository has been constructed, and each new construction replaces the source for all callers.
 * The constructor makes allMessages forward every purchaseMessages value and watch new purchases,
 * marking ads as removed in PreferenceManager when the pro SKU appears. The other methods pass
 * straight through to the data source.
 */
package com.proxy;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;

import com.proxy.billingutils.BillingDataSource;
import com.proxy.billingutils.SingleMediatorLiveEvent;
import com.proxy.persistence.PreferenceManager;

import java.util.List;

public class TalkToEveInAppRepository {
  private static final String SKU_PRO	="adsfree";
  public static final String[] INAPP_SKUS = {SKU_PRO };
  /**
   * Must be set by the constructor before any static method here runs.
   */
  private static BillingDataSource billingDataSource;
  
  public static class SkuDetails {
    public final String sku;
    public final LiveData<String> price;
    public final LiveData<String> title;
    public final LiveData<String> description;

    /**
     * The title, description and price LiveData are fetched from the static data source once, when
     * the details object is created.
     */
    SkuDetails(String sku, TalkToEveInAppRepository talkToEveInappRepository) {
      this.sku = sku;
      title = getSkuTitle(sku);
      description = getSkuDescription(sku);
      price = getSkuPrice(sku);
    }
  }
    
  PreferenceManager preferenceManager;
  final SingleMediatorLiveEvent<Integer> purchaseMessages;
  final SingleMediatorLiveEvent<Integer> allMessages = new SingleMediatorLiveEvent<>();
  
  public TalkToEveInAppRepository(
      BillingDataSource billingDataSource, PreferenceManager pm){
	  
	TalkToEveInAppRepository.billingDataSource = billingDataSource;
	this.preferenceManager = pm;
	this.purchaseMessages = new SingleMediatorLiveEvent<>();
	
	setupMessagesSingleMediatorLiveEvent();
  
  }         

  /**
   * Must run after purchaseMessages is assigned, since that field is registered as a source here.
   */
  void setupMessagesSingleMediatorLiveEvent() {
      LiveData<List<String>> newPurchases = billingDataSource.observeNewPurchases();

      allMessages.addSource(
          purchaseMessages,
        		  allMessages::setValue
      );
      allMessages.addSource(newPurchases, newPurchase -> {
    	  
          // Each emitted list is scanned in full: an empty list does nothing, and a list with the
          // pro SKU twice sets the flag twice.
          for (String sku : newPurchase) {
              if(sku.equals(SKU_PRO)){
              	preferenceManager.setAddRemoved();
              }
          }
          
      });
    
  }
  
  public SkuDetails getSkuDetails(String sku) {
	  return new SkuDetails(sku,this);
  }
  
  public static void buySku(Activity activity, String sku) {
	  billingDataSource.launchBillingFlow(activity, sku);
  }
  
  public static LiveData<Boolean> isPurchased(String sku) {
	  return billingDataSource.isPurchased(sku);
  }
  
  public static LiveData<Boolean> canPurchase(String sku) {
	  return billingDataSource.canPurchase(sku);
  }
  
  /**
   * Returns nothing; any updated purchase state has to be read from the data source's LiveData.
   */
  public final void refreshPurchases() {
      billingDataSource.refreshPurchasesAsync();

  }

  public final LifecycleObserver getBillingLifecycleObserver() {
      return billingDataSource;
  }
  
  public static LiveData<String> getSkuTitle(String sku) {
	  return billingDataSource.getSkuTitle(sku);
  }
  
  public static LiveData<String> getSkuPrice(String sku) {
	  return billingDataSource.getSkuPrice(sku);
  }

  public static LiveData<String> getSkuDescription(String sku) {
	  return billingDataSource.getSkuDescription(sku);
  }

  public final LiveData<Integer> getMessages() {
	  return purchaseMessages;
  }
  
  public final LiveData<Boolean> getBillingFlowInProcess() {
	  return billingDataSource.getBillingFlowInProcess();
  }

}
