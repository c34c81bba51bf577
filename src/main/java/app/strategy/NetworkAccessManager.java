/*
 * Chooses which set of server addresses the app uses and serves each address to callers.
 * initStrategyModel first parses a static strategy and picks a model from it, then asks
 * DynamicNetManager for a dynamic strategy whose force value can replace that pick with a model
 * from either list. The chosen model sits in currentModel; every URL getter reads a field from it
 * and falls back to defaultModel when no model is set or the field is empty. After a pick,
 * AppConfig.refreshUrls and ChatConfig.reInitDomain are called, and the final model is sent as
 * JSON through FlutterManager.
 */
package app.strategy;

import app.util2.Logger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.network.model.DynamicStrategy;
import com.fenvirel.network.model.StrategyModel;
import com.fenvirel.network.model.StaticStrategy;

import java.util.Iterator;

import app.util2.CommonUtils;

public abstract class NetworkAccessManager {
   /**
    * Built once at class load and never replaced; it is the fallback for every getter and for
    * getStrategyModel.
    */
   private static final StrategyModel defaultModel = createDefaultModel();
   /**
    * Null until initStaticModel or the dynamic callback picks a model; shared by all getters and
    * overwritten on each pick.
    */
   private static StrategyModel currentModel;
   /**
    * Kept after parsing so that a dynamic result with force 1 can look up one of its models by id.
    */
   private static StaticStrategy staticStrategy;

   /**
    * If currentModel is null or CommonUtils.isNotEmptyText rejects its api, the api of
    * defaultModel is returned instead.
    */
   public static String getApiUrl() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getApi()) ? currentModel.getApi() : defaultModel.getApi();
   }

   /**
    * Id 0, with type, priority and status 1. File, file1 and file2 all take the same SecurityUtils
    * address, and api and www share the base domain address.
    */
   private static StrategyModel createDefaultModel() {
      StrategyModel defaultModel = new StrategyModel();
      defaultModel.setId(0);
      defaultModel.setType(1);
      defaultModel.setPriority(1);
      defaultModel.setStatus(1);
      defaultModel.setTurn(SecurityUtils.getTurnServerIp());
      defaultModel.setStun(SecurityUtils.getStunServerIp());
      defaultModel.setWs(SecurityUtils.getWsServer2());
      defaultModel.setWs1(SecurityUtils.getWsServer4());
      defaultModel.setFile(SecurityUtils.getFileServerIp());
      defaultModel.setFile1(SecurityUtils.getFileServerIp());
      defaultModel.setFile2(SecurityUtils.getFileServerIp());
      defaultModel.setUpload(SecurityUtils.getMainUploadServerIp());
      defaultModel.setVideo(SecurityUtils.getVideoServerIp());
      defaultModel.setApi(SecurityUtils.getBaseDomainIp());
      defaultModel.setWww(SecurityUtils.getBaseDomainIp());
      return defaultModel;
   }

   /**
    * Whether currentModel is used here depends on its file field; once it is used, file1 is
    * returned as stored.
    */
   public static String getFile1Url() {
      Logger.log("otter, NetworkAccessManager getFile1 ServerUrl.... ");
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getFile()) ? currentModel.getFile1() : defaultModel.getFile1();
   }

   /**
    * Applies the same test on the file field as getFile1Url and returns file2 as stored.
    */
   public static String getFile2Url() {
      Logger.log("otter, NetworkAccessManager getFile2 ServerUrl.... ");
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getFile()) ? currentModel.getFile2() : defaultModel.getFile2();
   }

   public static String getFileUrl() {
      Logger.log("otter, NetworkAccessManager getFileServerUrl.... ");
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getFile()) ? currentModel.getFile() : defaultModel.getFile();
   }

   /**
    * Returns the picked model, or defaultModel if none was picked, so it never returns null. This
    * is the object serialized for the onAccessNet message.
    */
   public static StrategyModel getStrategyModel() {
      return currentModel != null ? currentModel : defaultModel;
   }

   public static String getStunUrl() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getStun()) ? currentModel.getStun() : defaultModel.getStun();
   }

   public static String getTurnUrl() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getTurn()) ? currentModel.getTurn() : defaultModel.getTurn();
   }

   public static String getUploadUrl() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getUpload()) ? currentModel.getUpload() : defaultModel.getUpload();
   }

   public static String getVideoUrl() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getVideo()) ? currentModel.getVideo() : defaultModel.getVideo();
   }

   public static String getWs1Url() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getWs1()) ? currentModel.getWs1() : defaultModel.getWs1();
   }

   /**
    * Uses the same fallback as the other getters; only the currentModel branch logs the address.
    */
   public static String getWsUrl() {
      if (currentModel != null && CommonUtils.isNotEmptyText(currentModel.getWs())) {
         Logger.log("otter....getWsServerUrl: " + currentModel.getWs());
         return currentModel.getWs();
      } else {
         return defaultModel.getWs();
      }
   }

   public static String getWwwUrl() {
      return currentModel != null && CommonUtils.isNotEmptyText(currentModel.getWww()) ? currentModel.getWww() : defaultModel.getWww();
   }

   /**
    * Registers a callback with DynamicNetManager. Any match found in the callback overwrites the
    * model chosen by initStaticModel.
    */
   private static void initDynamicModel(Context context) {
      DynamicNetManager.getInstance().loadDynamicStrategy(context, new DynamicNetManager.DynamicNetCallback() {
         @Override
         public void onResult(boolean success, DynamicStrategy dynamicStrategy) {
            if (success) {
               Logger.log("otter, NetworkAccessManager initDynamicModel.... 获取动态策略成功: " + dynamicStrategy + " 策略方案: " + dynamicStrategy.getForce());
               // force 1 picks a model of the static strategy, force 2 one of the dynamic strategy, matched by id
               if (dynamicStrategy.getForce() > 0) {
                  // Force 1 searches the saved static strategy. If that strategy was not parsed or
                  // has no models, currentModel stays unchanged.
                  if (dynamicStrategy.getForce() == 1) {
                     if (NetworkAccessManager.staticStrategy != null && NetworkAccessManager.staticStrategy.getModels() != null && !NetworkAccessManager.staticStrategy.getModels().isEmpty()) {
                        Iterator<StrategyModel> iterator = NetworkAccessManager.staticStrategy.getModels().iterator();

                        while(iterator.hasNext()) {
                           StrategyModel model = iterator.next();
                           // Example: priority 4 selects the model whose id is 4. The first match
                           // wins, and with no match currentModel keeps its earlier value.
                           if (model != null && dynamicStrategy.getPriority() == model.getId()) {
                              NetworkAccessManager.currentModel = model;
                              // Dependents are refreshed right after the switch so they read the
                              // newly chosen addresses.
                              AppConfig.refreshUrls();
                              ChatConfig.reInitDomain();
                              Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定静态策略: " + NetworkAccessManager.currentModel);
                              Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定静态策略API: " + NetworkAccessManager.currentModel.getApi());
                              break;
                           }
                        }
                     }
                  } else if (dynamicStrategy.getForce() == 2 && dynamicStrategy.getModels() != null && !dynamicStrategy.getModels().isEmpty()) {
                     Iterator<StrategyModel> iterator = dynamicStrategy.getModels().iterator();

                     while(iterator.hasNext()) {
                        StrategyModel model = iterator.next();
                        if (model != null && dynamicStrategy.getPriority() == model.getId()) {
                           NetworkAccessManager.currentModel = model;
                           AppConfig.refreshUrls();
                           ChatConfig.reInitDomain();
                           Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略: " + NetworkAccessManager.currentModel);
                           Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略API: " + NetworkAccessManager.currentModel.getApi());
                           Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略file: " + NetworkAccessManager.currentModel.getFile());
                           Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略file1: " + NetworkAccessManager.currentModel.getFile1());
                           Logger.log("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略file2: " + NetworkAccessManager.currentModel.getFile2());
                           break;
                        }
                     }
                  }
               }

               // Runs whether or not a model was forced, so the message carries the result of
               // getStrategyModel: the forced model, the static pick, or defaultModel.
               try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("key", "onAccessNet");
                  jsonObject.put("value", JSON.toJSONString(NetworkAccessManager.getStrategyModel()));
                  FlutterManager.getManager().sendMsg(jsonObject, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }

            } else {
               // On failure the static pick stays in place. The event is tracked and the same
               // onAccessNet message is still sent with the current model.
               AnalyticsUtils.trackEvent("dynamic_net_get_error");

               try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("key", "onAccessNet");
                  jsonObject.put("value", JSON.toJSONString(NetworkAccessManager.getStrategyModel()));
                  FlutterManager.getManager().sendMsg(jsonObject, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         }
      });
   }

   /**
    * Parses the JSON from SecurityUtils.getStaticAddress into staticStrategy and picks
    * currentModel from its models. Any exception is printed, and the fields keep whatever was set
    * before it was thrown.
    */
   private static void initStaticModel() {
      Logger.log("otter, NetworkAccessManager initStaticModel.... ");

      try {
         Logger.log("otter, NetworkAccessManager initStaticModel getStaticAddress.... " + SecurityUtils.getStaticAddress());
         staticStrategy = JSON.parseObject(SecurityUtils.getStaticAddress(), StaticStrategy.class);
         if (staticStrategy != null && staticStrategy.getModels() != null && !staticStrategy.getModels().isEmpty()) {
            // Starts below zero, so the first non-null model is taken whenever priorities are zero
            // or more.
            int maxPriority = -1;
            Iterator<StrategyModel> iterator = staticStrategy.getModels().iterator();

            while(iterator.hasNext()) {
               StrategyModel model = iterator.next();
               if (model != null) {
                  // a forced model wins; otherwise the one with the highest priority is kept
                  if (staticStrategy.getForce() == 1 && staticStrategy.getPriority() == model.getId()) {
                     currentModel = model;
                     AppConfig.refreshUrls();
                     ChatConfig.reInitDomain();
                     Logger.log("otter, NetworkAccessManager initStaticModel.... 强制选定策略: " + currentModel);
                     Logger.log("otter, NetworkAccessManager initStaticModel.... 强制选定策略API: " + currentModel.getApi());
                     break;
                  }

                  // Example: priorities 3, 7 and 5 without force leave the model with priority 7.
                  // Among equal priorities the earlier model stays, because the test is strictly
                  // greater.
                  if (model.getPriority() > maxPriority) {
                     maxPriority = model.getPriority();
                     currentModel = model;
                     Logger.log("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略: " + currentModel);
                     Logger.log("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略API " + currentModel.getApi());
                     Logger.log("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略File1 " + currentModel.getFile1());
                     Logger.log("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略File2 " + currentModel.getFile2());
                  }

                  // Runs after each non-null model is examined, not only when the pick changes, so
                  // dependents are refreshed once per model.
                  AppConfig.refreshUrls();
                  ChatConfig.reInitDomain();
               }
            }
         }

         Logger.log("otter, NetworkAccessManager initStaticModel.... size: " + staticStrategy.getPriority());
         Logger.log("otter, NetworkAccessManager initStaticModel.... size: " + staticStrategy.getModels());
         Logger.log("otter, NetworkAccessManager initStaticModel.... currentStrategyModel: " + currentModel);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The static step runs first because a dynamic result with force 1 searches staticStrategy.
    * Separate try blocks let the dynamic request start even if the static step throws.
    */
   public static void initStrategyModel(Context context) {
      Logger.log("otter, NetworkAccessManager initStrategyModel.... ");

      try {
         initStaticModel();
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         initDynamicModel(context);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

}
