package org.nortalia.facebookSendRequestLibrary;

/* Automatically generated file. DO NOT MODIFY */
public final class Manifest {
}
