package fr.elteren.localservices.ads;

import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import fr.elteren.localservices.models.ad.Ad;

/**
 * Receives a null ad when none is available; error is null unless the remote fetch failed.
 */
public interface NextAdCompletionBlock {
    public void onComplete(Ad object, RippleError error);

}
