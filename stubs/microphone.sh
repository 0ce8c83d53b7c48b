#!/usr/bin/env bash
# Stand-in for a microphone, on machines that have none: a PulseAudio null sink whose monitor is
# the default capture source, so Java Sound's "default" device hears whatever is played into it.
# Usage: stubs/microphone.sh [file.wav ...]   (needs Debian's pulseaudio and libasound2-plugins)
set -e
if ! pactl info >/dev/null 2>&1; then
	pulseaudio --daemonize=yes --exit-idle-time=-1 -n \
		--load="module-native-protocol-unix" \
		--load="module-null-sink sink_name=microphone"
	for i in $(seq 50); do pactl info >/dev/null 2>&1 && break; sleep 0.1; done
	pactl set-default-sink microphone
	pactl set-default-source microphone.monitor
fi
for wav in "$@"; do
	paplay "$wav"
done
