/*
 * Reads one Theater from the remote side by identifier: the theater passed to the constructor is
 * kept in the inherited content field. doRemoteRead then asks a lazily built TheaterClient for the
 * matching record and forwards the answer and any error to handleReadDidComplete, together with
 * the caller's completion block.
 */
package fr.elteren.localservices.remote.objectcontrollers.cinema;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;
import com.selvara.modelwebclient.remote.objectcontrollers.BaseRemoteObjectController;
import com.selvara.modelwebclient.remote.objectcontrollers.ObjectControllerCompletionBlock;

import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.clients.cinema.TheaterClient;

import java.util.HashMap;
import java.util.Map;

public class TheaterRemoteObjectController extends BaseRemoteObjectController<Theater> {
	
	private TheaterClient client = null;
	
	public TheaterRemoteObjectController(OrmLiteSqliteOpenHelper helper, Theater content) {
		super(helper);
		
		// content must be non-null before doRemoteRead runs, because the read calls getIdentifier
		// on it and would otherwise throw a NullPointerException.
		this.content = content;
	}

	@Override
	public void doRemoteRead(final ObjectControllerCompletionBlock completionBlock) {
		Map<String, String> options = new HashMap<String, String>();
		
		if ( client == null ) {
			client = new TheaterClient(this.getHelper());
		}
		client.getTheaterWithId(options, content.getIdentifier(), new LocalClientCompletionBlock() {
			@Override
			public void onComplete(Object content, RippleError error) {
				handleReadDidComplete(content, error, completionBlock);
			}
		});
	}
 }
