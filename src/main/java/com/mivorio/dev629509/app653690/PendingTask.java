package com.mivorio.dev629509.app653690;

/**
 * The type of an unused field in three viewers; nothing calls a member of it.
 */
class PendingTask {
}
