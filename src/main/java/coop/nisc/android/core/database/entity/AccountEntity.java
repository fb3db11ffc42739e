package coop.nisc.android.core.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A cached account of one user of one service provider, kept as the server's JSON. */
@Entity(tableName = "account", primaryKeys = {"providerId", "userId", "acctNbr", "service"})
public class AccountEntity {
    @NonNull
    public String providerId = "";
    @NonNull
    public String userId = "";
    public long acctNbr;
    @NonNull
    public String service = "";
    public long bankDraftTimestamp;
    public String json;
}
