package com.velmera.core

object StudentLogic {

    private const val MAX_DONE = 200

    /**
     * A beacon heard. Returns [StudentStep.NeedsLink] for a class that isn't linked,
     * [StudentStep.AlreadyIn] when this session is already done, or [StudentStep.Send]
     * (the vault carries the signed check-in, queued before sending, plus the other
     * pending check-ins of the same class).
     */
    fun onBeacon(vault: StudentVault, beacon: Beacon, signer: Signer): StudentStep {
        // Unlinked classes are turned away before the done or pending lists are consulted.
        val link = vault.classes.firstOrNull { it.classTag == beacon.classTag }
            ?: return StudentStep.NeedsLink(beacon)

        // Pending check-ins of other sessions of this class go along with this one
        val others = vault.pending
            .filter { it.classTag == beacon.classTag && it.sessionTag != beacon.sessionTag }
            .map { Ids.unb64(it.payload) }

        // Done is checked before pending, so a finished session yields AlreadyIn even if an entry
        // is still queued.
        vault.done.firstOrNull { it.classTag == beacon.classTag && it.sessionTag == beacon.sessionTag }
            ?.let { return StudentStep.AlreadyIn(it, link, others) }

        // The stored payload is resent as is, with no re-signing, so retries carry identical
        // bytes.
        vault.pending.firstOrNull {
            it.classTag == beacon.classTag && it.sessionTag == beacon.sessionTag
        }?.let { p -> return StudentStep.Send(vault, link, others + Ids.unb64(p.payload)) }

        // New check-in: it is stored as pending in the returned vault, so a retry sends
        // the same bytes
        val body = CheckInBody(
            beacon.classTag, beacon.sessionTag, beacon.slot, beacon.token, Ids.unhex(link.memberId),
        )
        // The signature covers only the encoded body.
        val bytes = Messages.encode(CheckIn(body, signer.sign(body.bytes())))
        val queued = vault.copy(
            pending = vault.pending + PendingCheckIn(beacon.classTag, beacon.sessionTag, Ids.b64(bytes)),
        )
        return StudentStep.Send(queued, link, others + bytes)
    }

    fun onLinked(vault: StudentVault, classTag: Int, resp: LinkResponse): StudentVault {
        // Without a memberId the vault is returned unchanged.
        val memberId = resp.memberId ?: return vault
        val link = LinkedClass(
            classTag = classTag,
            className = resp.className,
            memberId = Ids.hex(memberId),
            displayName = resp.displayName,
        )
        // Relinking replaces the entry for this tag. Its pending check-ins stay queued.
        return vault.copy(classes = vault.classes.filter { it.classTag != classTag } + link)
    }

    fun forget(vault: StudentVault, classTag: Int): StudentVault =
        vault.copy(
            classes = vault.classes.filter { it.classTag != classTag },
            pending = vault.pending.filter { it.classTag != classTag },
        )

    fun onAnswer(vault: StudentVault, sent: CheckIn, resp: CheckInResponse): StudentVault {
        val tag = sent.body.classTag
        val sessionTag = sent.body.sessionTag
        val pending = vault.pending.filterNot { it.classTag == tag && it.sessionTag == sessionTag }
        return when (resp.status) {
            // Done keeps one entry per session and only the newest 200, dropping the oldest. A
            // missing mark counts as PRESENT.
            CheckInStatus.ACCEPTED, CheckInStatus.DUPLICATE ->
                vault.copy(
                    pending = pending,
                    done = (vault.done.filterNot { it.classTag == tag && it.sessionTag == sessionTag } +
                        DoneCheckIn(tag, sessionTag, resp.mark ?: Mark.PRESENT, resp.atMillis, resp.deliveredLater))
                        .takeLast(MAX_DONE),
                )
            // the link itself is gone: every queued check-in for this class goes with it
            CheckInStatus.NOT_LINKED, CheckInStatus.WRONG_CLASS -> forget(vault, tag)
            // this exact check-in is dead: drop it from the pending list
            CheckInStatus.UNKNOWN_SESSION, CheckInStatus.BAD_TOKEN, CheckInStatus.BAD_SIGNATURE ->
                vault.copy(pending = pending)
        }
    }
}
