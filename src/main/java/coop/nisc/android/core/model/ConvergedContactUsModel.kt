/*
 * Each method forwards to the outage or contact provider and returns the result unchanged, on the
 * calling thread.
 */
package coop.nisc.android.core.model

import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.ServiceRequest
import coop.nisc.android.core.pojo.outage.DispatchComment
import coop.nisc.android.core.pojo.outage.OutageContainer
import coop.nisc.android.core.pojo.outage.PowerOutage
import coop.nisc.android.core.server.cache.OutagesInMemCache
import coop.nisc.android.core.server.provider.ContactProvider
import coop.nisc.android.core.server.provider.OutageProvider
import javax.inject.Inject

/** Blocking server calls behind the contact-us view model; current outages also fill the in-memory cache. */
class ConvergedContactUsModel @Inject constructor(
    private val outageProvider: OutageProvider,
    private val contactProvider: ContactProvider,
    private val outagesInMemCache: OutagesInMemCache
) {
    fun getAllOutages(accounts: ArrayList<Account>): OutageContainer = outageProvider.getAllOutages(accounts)

    /**
     * The cache is replaced by the fetched list only after the call returns. If the provider
     * throws, also is never reached and the previous cached outages stay. getAllOutages, by
     * contrast, leaves the cache alone.
     */
    fun getCurrentOutages(accounts: ArrayList<Account>): ArrayList<PowerOutage> =
        outageProvider.getCurrentOutages(accounts).also { outagesInMemCache.outages = it }

    fun getServiceRequests(userName: String, accounts: ArrayList<Account>): ArrayList<ServiceRequest> =
        contactProvider.getServiceRequests(userName, accounts)

    /**
     * Dispatch comments are fetched by outage id alone, with no account list.
     */
    fun getDispatchComments(outageId: String): ArrayList<DispatchComment> = outageProvider.getDispatchComments(outageId)
}
