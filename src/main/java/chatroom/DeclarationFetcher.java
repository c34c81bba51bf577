/*
 * Requests a declaration of the given type from api/pair/get_declaration, parsed as
 * DeclarationModel, and reports the outcome to a callback that may be null.
 */
package chatroom;

import com.fenvirel.chatroom.model.DeclarationModel;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

import app.util2.BitmapUtil;

public abstract class DeclarationFetcher {

	public static void fetch(int type, DeclarationCallback callback){
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", type);
		ApiRequest api = new ApiRequest("api/pair/get_declaration", params);
		api.setResponseClass(DeclarationModel.class);
		api.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFinished(final ApiRequest request) {
				// Success is delivered through BitmapUtil.runOnWorker with the model as returned,
				// without a null check; failure calls back directly with false and null.
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						DeclarationModel dm = (DeclarationModel) request.getDataModel();
						if(null != callback){
							callback.onResult(true, dm);
						}
					}
				});
			}

            @Override
			public void requestFailed(ApiRequest request, int statusCode, String errMsg) {
				if(null != callback){
					callback.onResult(false, null);
				}
            }
		}).execute();
	}
	
	public interface DeclarationCallback{
		void onResult(boolean success, DeclarationModel dm);
	}
}
