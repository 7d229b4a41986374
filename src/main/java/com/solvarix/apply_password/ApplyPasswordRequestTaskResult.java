package com.solvarix.apply_password;

import nortador.pack.BasePack;

/**
 * The reply to a password application: {"code", "msg"}.
 */
public class ApplyPasswordRequestTaskResult extends BasePack {
}
