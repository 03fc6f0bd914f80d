package app.spp

import ui.listener.ValueListener

/** Told when a requested disconnect is done (onValue(null)) or failed (onIndex with the status). */
interface DisconnectCallback : ValueListener<Void?>
