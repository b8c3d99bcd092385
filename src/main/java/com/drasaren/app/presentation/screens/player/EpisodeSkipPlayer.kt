/*
 * Wraps an ExoPlayer so that next and previous controls follow two flags and two callbacks set by
 * the owner, not the wrapped playlist; any call not overridden here passes through
 * ForwardingPlayer unchanged.
 */
package com.drasaren.app.presentation.screens.player

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Player « track multi-médias » pour les séries.
 *
 * Le PLAYER annonce lui-même qu'il sait « passer à l'épisode suivant/précédent » :
 * [availableCommands] ajoute les commandes SEEK_TO_* tant que [canNext]/[canPrevious] sont
 * vrais, et les méthodes de seek correspondantes déclenchent [onNext]/[onPrevious].
 */
internal class EpisodeSkipPlayer(player: ExoPlayer) : ForwardingPlayer(player) {
    /**
     * Volatile so that a flag written on one thread is seen by command queries and seeks on
     * another.
     */
    @Volatile
    var canNext: Boolean = false

    @Volatile
    var canPrevious: Boolean = false

    var onNext: () -> Unit = {}

    var onPrevious: () -> Unit = {}

    override fun getAvailableCommands(): Player.Commands {
        // With canNext true and canPrevious false, both next commands are added and both previous
        // ones removed, whatever the wrapped playlist holds.
        val base = super.getAvailableCommands().buildUpon()
        if (canNext) {
            base.add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
            base.add(Player.COMMAND_SEEK_TO_NEXT)
        } else {
            base.remove(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
            base.remove(Player.COMMAND_SEEK_TO_NEXT)
        }
        if (canPrevious) {
            base.add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
            base.add(Player.COMMAND_SEEK_TO_PREVIOUS)
        } else {
            base.remove(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
            base.remove(Player.COMMAND_SEEK_TO_PREVIOUS)
        }
        return base.build()
    }

    /**
     * Answers from the same flags as getAvailableCommands, so the two queries agree.
     */
    override fun isCommandAvailable(command: Int): Boolean =
        when (command) {
            Player.COMMAND_SEEK_TO_NEXT,
            Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
            -> canNext

            Player.COMMAND_SEEK_TO_PREVIOUS,
            Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
            -> canPrevious

            else -> super.isCommandAvailable(command)
        }

    /**
     * Runs the callback instead of seeking the wrapped player; when the flag is false, nothing
     * happens.
     */
    override fun seekToNext() {
        if (canNext) onNext()
    }

    override fun seekToNextMediaItem() {
        if (canNext) onNext()
    }

    override fun seekToPrevious() {
        if (canPrevious) onPrevious()
    }

    override fun seekToPreviousMediaItem() {
        if (canPrevious) onPrevious()
    }
}
